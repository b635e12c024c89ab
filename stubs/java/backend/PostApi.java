// Stand-in backend: the endpoints of one area of the app (see Backend).
package backend;

class PostApi {
    static void register(Backend b) {
    }
}
