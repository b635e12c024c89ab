// Stand-in backend: an answer with a non-zero code and its message.
package backend;

public class ApiError extends RuntimeException {
    public final int code;

    public ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
