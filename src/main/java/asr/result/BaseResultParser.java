/*
 * Parses a byte buffer of result XML with a SAX reader and a handler chosen by createHandler,
 * which subclasses override. It keeps the handler's recognition result and interpretations in
 * fields for later queries. parse must run before hasResult or getResult report anything. A
 * SAXException is stored in errorMessage rather than thrown, while an IOException propagates.
 * getError returns an empty string when no SAX error occurred.
 */
package asr.result;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import media.track.TrackGroup;
import asr.recognition.RecognitionResult;
import speech.model.SentenceList;

public class BaseResultParser implements ParsableResult
{
	@Override
	public final boolean hasResult() 
	{
		RecognitionResult result = this.result;
		return result != null && result.getSentenceCount() > 0;
	}
	
	@Override
	public final TrackGroup getResult()
	{
		return result;
	}

	@Override
	public final String getError()
	{
		return errorMessage;
	}
	
	public BaseResultParser(byte[] buffer)
	{
		if (buffer == null)
			throw new IllegalArgumentException("Buffer cannot be null");
		
		data = buffer;
	}
	
	public ParseOutputHandler createHandler()
	{
		return new Logger();
	}

	@Override
	public final void parse() throws IOException
	{
		try {
			// XMLReaderFactory reads this system property to pick the driver class, so the setting
			// is process-wide and affects other readers created through the factory.
			System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
			InputSource isrc = new InputSource(new ByteArrayInputStream(data));
			XMLReader reader = XMLReaderFactory.createXMLReader();
			try {
				// External general and parameter entities are switched off so the document's own
				// bytes are all the parser reads.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
				// Not every parser supports these features.
			}
			ParseOutputHandler handler = createHandler();
			reader.setContentHandler(handler);
			reader.parse(isrc);
			result = handler.getResult();
			interpretations=handler.getInterpretations();
		} catch (SAXException e) {
			// On a SAX error, result and interpretations keep their previous values, which are
			// null on a first call, so hasResult reports false.
			errorMessage = e.getMessage();
		}
	}
	

	public static interface ParseOutputHandler extends ContentHandler {
		public  RecognitionResult getResult();
		public  SentenceList getInterpretations();
	};

	
	public String errorMessage = "";
	public RecognitionResult result;
	public SentenceList interpretations;
	public byte[] data;
}
