/*
 * Holds one key string and its value string as public fields.
 */
package DalveVo;

class KeyValue
{
	public String key;
	public String value;
}
