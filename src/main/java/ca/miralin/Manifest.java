package ca.miralin;

/**
 * Each permission name is prefixed with the app package ca.miralin.
 */
public final class Manifest {

  public static final class permission {
    public static final String APP_BROADCAST = "ca.miralin.permission.APP_BROADCAST";

    public static final String C2D_MESSAGE = "ca.miralin.permission.C2D_MESSAGE";

    public static final String MAPS_RECEIVE = "ca.miralin.permission.MAPS_RECEIVE";
  }
}
