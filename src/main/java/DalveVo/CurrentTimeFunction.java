package DalveVo;

/**
 * The current date and time in UTC: what GETUTCDATE() without an argument returns.
 */
class CurrentTimeFunction extends CurrentTimestampFunction {
    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        return ((DateTimeValue) super.evaluate(context, args)).toUtc();
    }
}
