package server.volunteer;

/**
 * A refused request: the reply is the envelope with success false, this code and this message.
 * The codes are the ones the app's BaseActivity.showError knows (3010 = session invalid, ...).
 */
final class ApiError extends RuntimeException {

    final int code;

    ApiError(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
