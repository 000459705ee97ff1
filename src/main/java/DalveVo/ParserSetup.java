package DalveVo;

/**
 * Prepares the item a LazyParser reads its settings from.
 */
final class ParserSetup
{
  private ParserSetup()
  {
  }

  /**
   * Gives the item the connection's timeout (seconds) for an http or https read, unless the item
   * sets its own.
   */
  static void configure(SessionContext session, ConnectionInfo item, ConnectionProperties2 connection)
  {
    if (!item.hasValue("timeout"))
    {
      // Read from the connection's "Timeout", 60 when it has none, and stored as text.
      item.setValue("timeout", String.valueOf(connection.getInt("Timeout", 60)));
    }
  }
}
