/*
 * Makes parse use ResultXmlHandler to build sentences and interpretations from result XML.
 */
package asr.result;

public class XmlResultParser extends BaseResultParser
{
	@Override
	public ParseOutputHandler createHandler()
	{
		return new ResultXmlHandler();
	}




	public XmlResultParser(byte[] buffer)
	{
		super(buffer);
	}
}
