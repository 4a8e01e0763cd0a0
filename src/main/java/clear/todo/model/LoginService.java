/*
 * Holds one static login flag, false until other code sets it.
 */
package clear.todo.model;

public class LoginService {

	public static boolean is_login = false;
}
