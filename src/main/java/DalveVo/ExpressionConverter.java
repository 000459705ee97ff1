package DalveVo;

/**
 * Converts one source node into a conversion result.
 */
interface ExpressionConverter {
   ConversionResult convert(SourceNode node) throws Exception;
}
