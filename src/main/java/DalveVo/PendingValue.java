/*
 * Contract for a value paired with a readiness flag through isReady.
 */
package DalveVo;

interface PendingValue {
   boolean isReady();

   Object getValue();
}
