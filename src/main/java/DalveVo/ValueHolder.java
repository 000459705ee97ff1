/*
 * Generic base holding one value that anyone can read but only subclasses can replace.
 */
package DalveVo;

abstract class ValueHolder<T> {
   private T value;

   protected ValueHolder(T value) {
      this.value = value;
   }

   public T getValue() {
      return this.value;
   }

   protected void setValue(T value) {
      this.value = value;
   }
}
