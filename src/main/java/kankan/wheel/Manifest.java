/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package kankan.wheel;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE="com.elrevio.MusicCupid.permission.C2D_MESSAGE";
	}
}
