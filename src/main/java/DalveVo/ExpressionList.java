/*
 * Collects resolved copies of expressions. Each added expression is copied for a scope, tagged
 * with its argument position and swapped into its parent's place, and the copies are kept in call
 * order. hasMultiple then tells whether more than one of them is non-constant.
 */
package DalveVo;

import java.util.ArrayList;

//**********************************************************************
//* class ExpressionList - The list of resolved expressions.
//**********************************************************************
public class ExpressionList 
{
  //********************************************************************
  //* expressionList: member variables.
  //********************************************************************
  private ArrayList<ResolvableExpression> items = new ArrayList<ResolvableExpression>();

  //********************************************************************
  //* Constructor.
  //********************************************************************
  public ExpressionList() { }

  //********************************************************************
  //* addItem - Resolves the expression, replaces it in its parent and
  //* 		adds the resolved expression to the list.
  //********************************************************************
  public void addItem( int scope_, int position, ResolvableExpression expression) 
      throws Exception {
    Checks.require( expression != null);
    Expression parent = expression.getParent();
    // The list passes itself to the copy, and only the copy is stored; an expression with no
    // parent is recorded without any change to the tree.
    ResolvableExpression newExpression = expression.copyAt( scope_, this);
    newExpression.setArgIndex( position);
    if( parent != null)
      parent.replace( expression, newExpression);

    items.add( newExpression);
  }
  
  /**
   * Constants are not counted. For a constant and two columns the count is 2, so the result is
   * true; a single non-constant gives false.
   */
  public boolean hasMultiple()
  {
	  int cnt = 0;
	  for( ResolvableExpression exp : items)
	  {
		  if( !exp.isConstant())
			  cnt++;
	  }
	  
	  return cnt > 1;
  }

  public ArrayList<ResolvableExpression> getItems() { return items; }
}
