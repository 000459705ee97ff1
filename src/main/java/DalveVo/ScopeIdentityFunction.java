package DalveVo;

import java.sql.Types;

/**
 * SCOPE_IDENTITY(): the last identity value an insert of the scope generated. No statement of
 * this engine generates one (its temporary tables have no identity column), so it is NULL.
 */
class ScopeIdentityFunction extends AbstractFunction {
    ScopeIdentityFunction() {
        super("SCOPE_IDENTITY", Types.BIGINT, 0, 0);
    }

    @Override
    public Object evaluate(CallContext context, Object[] args) throws Exception {
        checkArguments(args);
        return null;
    }
}
