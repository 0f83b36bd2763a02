/*
 * Part of the server stand-in: the endpoints of one group of the app's jobs.
 */
package standin;

final class Pages {

    static void register() {
    }
}
