package DalveVo;

/**
 * What a data URI names: a local file (absolute, or relative to the file location), an http or
 * https document, or nothing that can be read.
 */
enum UriKinds
{
  UNRESOLVED,
  LOCAL,
  LOCAL_RELATIVE,
  REMOTE,
  REMOTE_SECURE
}
