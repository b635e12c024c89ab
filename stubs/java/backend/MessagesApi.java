// Stand-in backend: the endpoints of one area of the app (see Backend).
package backend;

class MessagesApi {
    static void register(Backend b) {
    }
}
