package DalveVo;

/**
 * Constants of the bundled protocol components.
 */
final class Constants {
    /** The empty byte array. */
    static final byte[] DEFAULT_BYTES = new byte[0];

    private Constants() {
    }
}
