package DalveVo;

/**
 *  ConditionalFunction.java - sets the value based on the conditional.
 */
public class ConditionalFunction extends FunctionBase implements ScriptExtension {

  public ConditionalFunction() {
  }

  /**
   * Performs some processing on the given string parameters.
   * @param value      The value to be processed.
   * @param paramVals  The parameters, if any, to the filter.
   * @return The processed string.
   * @throws MetadataException if the parameters are not specified correctly.
   */
  @Override
  public String evaluate(String value, String[] paramVals)
      throws MetadataException {
    // With only the condition given, the result is the literal "true" or "false".
    String trueValue = "true";
    String falseValue = "false";
    // A null parameter array throws NullPointerException here instead of this exception.
    if (paramVals.length < 1) {
      throw new MetadataException(MapUtil.nameOf(this),
          "You must set at least one parameter.");
    }
    if (paramVals.length > 1) {
      trueValue = paramVals[1];
    }
    if (paramVals.length > 2) {
      falseValue = paramVals[2];
    }
    // The first parameter is the condition; any parameters past the third are ignored.
    return Conditions.test(value, paramVals[0]) ? trueValue : falseValue;
  }
}
