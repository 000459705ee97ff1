package DalveVo;

/**
 * The source a status record comes from.
 */
class SourceInfo
{
}
