/*
 * Pairs two objects through BasePair, fixing its kind to 0.
 */
package DalveVo;

public class ObjectPair2 extends BasePair {
   public ObjectPair2(Object first, Object second) {
      super(first, second);
      this.setKind(0);
   }
}
