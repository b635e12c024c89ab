// Stand-in backend: the endpoints of one area of the app (see Backend).
package backend;

class ToysApi {
    static void register(Backend b) {
    }
}
