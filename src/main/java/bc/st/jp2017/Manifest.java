package bc.st.jp2017;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Full permission string for cloud-to-device messages, scoped by the package name so other
     * apps cannot claim it.
     */
    public static final String C2D_MESSAGE="bc.st.jp2017.permission.C2D_MESSAGE";
  }
}
