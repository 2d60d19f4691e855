/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.buffalo_studios.newflashbingo;

public class GetVersionCode {

	public static void main(String[] args) {
		System.out.println("3.55.0");
	}

}
