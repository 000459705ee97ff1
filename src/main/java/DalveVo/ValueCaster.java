package DalveVo;

/**
 * Converts a value of one kind into the form a conversion context asks for.
 */
interface ValueCaster {
    Object cast(Object input, ConversionContext context) throws Exception;
}
