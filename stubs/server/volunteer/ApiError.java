// Stand-in for the volunteer app's backend (utils/API.java BASE_URL, https://www.volunteer-service.example),
// which cannot be reached from here; a small working replacement written from the app's callers.
// This file: refused requests.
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
