package DalveVo;

/**
 * A syntax condition: a comparison, two conditions joined by AND or OR, or a NOT.
 */
abstract class Condition extends SqlExpression {
    @Override
    public String getName() {
        // A condition's name is its SQL text.
        return toString();
    }
}
