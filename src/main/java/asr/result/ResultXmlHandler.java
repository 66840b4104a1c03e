/*
 * Builds recognition sentences, interpretations and result properties from SAX events over result
 * XML. startElement and endElement keep a stack of open tag names. getParseState replays that
 * stack from bottom to top to get a numeric state, which decides where character data goes and
 * which sentence a new word joins. Words are gathered into literal, post-ITN and pre-ITN
 * sentences. Closing alternatives attaches queued word alternatives and commits one sentence as
 * the current interpretation's parent. Slot sentences and fill text collected inside an
 * interpretation become concepts when the interpretation closes, after which the slots are
 * cleared.
 */
package asr.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import asr.result.BaseResultParser.ParseOutputHandler;
import android.oem.OemLog;
import media.track.Representation;
import media.track.SegmentInfo;
import asr.recognition.RecognitionResult;
import asr.recognition.Sentence;
import asr.recognition.Word;
import speech.model.Hypothesis;
import speech.model.Interpretation;
import speech.model.SentenceList;

public class ResultXmlHandler extends DefaultHandler implements ParseOutputHandler
{
	/**
	 * Pairs a fill-text token position with the parent segment it starts; only the segment is
	 * kept, and the word passed alongside it is not stored.
	 */
	public class TokenRef {
		public SegmentInfo token;
		public TokenRef( SegmentInfo token, String targetNameValue )
		{
			this.token = token;
		}
	}
	
	// Stack used to track our current state.  The xml stream allows us
	// to use very simple rules to parse it, but we need to know what
	// our state is when we see characters. 
	public Stack<String>                           tagStack = new Stack<String>();
	
	// List of all the sentences handed to use in the xml
	public ArrayList<Sentence>                     sentences = new ArrayList<Sentence>();
	
	// List of all the properties contained in the result xml.
	public Map<String, String>                     properties = new HashMap<String,String>();
	
	// The literal sentence object under construction
	public Sentence literalSentence = null;

	// Post-ITN sentence object under construction
	public Sentence postItnSentence = null;

	// Pre-ITN sentence object under construction
	public Sentence preItnSentence = null;
	
	// Currently stored confidence value while parsing
	public double                                  confidence = 0.0;

	// Text of the word under construction, gathered across characters callbacks
	public StringBuilder                           wordText = new StringBuilder();

	// List of sentence objects for fill-ins 
	public HashMap<String, ArrayList<Sentence>>    slots=new HashMap<String, ArrayList<Sentence>>();
	/**
	 * Interpretations finished by finishInterpretation, in closing order; only those with a parent
	 * sentence are added.
	 */
	public List<Interpretation>                    interpretations = new ArrayList<Interpretation>();
	/**
	 * Set when an interpretation tag opens and reset to null when it closes; SLOT_TYPE text,
	 * details values and committed sentences are written into it.
	 */
	public Interpretation                          currentInterpretation = null;
	public Sentence                                slotSentence = null;
	public String                                  slotName = null;
	/**
	 * Raw fill text from a details/fill element; finishInterpretation reads it to map bracketed
	 * slot markers and words onto the parent sentence.
	 */
	public String                                  fillText = null;
	/**
	 * Name of the latest element opened under details, paired with detailsValue and
	 * detailsConfidence when it closes; detailsConfidence keeps its previous value when that
	 * element has no confidence attribute.
	 */
	public String                                  detailsName = null;
	public String                                  detailsValue = null;
	public double                                  detailsConfidence = 0.0;
	
	// Word alternatives
	public Hashtable<Integer, Hashtable<String, List<String>>>  alternativesByWordId = new Hashtable<Integer, Hashtable<String, List<String>>>();
	/**
	 * wordId and alternativeType come from an open word_alternative's attributes and
	 * alternativeWord from its text; finishWordAlternative files the three and resets them, and
	 * applyWordAlternatives later uses wordId as a zero-based segment index into the post-ITN
	 * sentence.
	 */
	public int                                     wordId = 0;
	public String                                  alternativeType = null;
	public String                                  alternativeWord = null;

	
	
	/**
	 * Wraps the current sentences and properties in a new RecognitionResult on each call, so it
	 * shows whatever has been committed so far.
	 */
	@Override
	public RecognitionResult getResult()
	{
		return new RecognitionResult(sentences, properties);
	}




	/**
	 * Returns null rather than an empty list when no interpretation got a parent sentence.
	 */
	@Override
	public SentenceList getInterpretations()
	{
		if (interpretations != null && interpretations.size() > 0)
			return new SentenceList(interpretations, properties);
	
		return null;	
	}

	/**
	 * Leaves confidence unchanged when the attribute is absent, so the value last set, or the 0
	 * left by commitSentence or finishSlot, carries into the next interpretation.
	 */
	public final void readConfidence(Attributes attributes) throws SAXException
	{
		if (attributes.getLength() > 0 && attributes.getValue("confidence")!=null) {
			confidence = Double.parseDouble( attributes.getValue("confidence") );
		}
	}

	/**
	 * SAX may split one text node over several calls, so word text in states 7 to 9 accumulates in
	 * wordText and the newest word is rewritten after each chunk; the other states keep only the
	 * latest chunk.
	 */
	@Override
	public void characters(char[] chars, int start, int length) throws SAXException
	{
		OemLog.info(this, "Received characters: " + new String(chars, start, length));

		StringBuffer sb = new StringBuffer(length);
		sb.append(chars, start, length);
		
		Representation target;
		
		// The state is taken from the stack as it stands, so the top tag is the element this text
		// belongs to.
		switch (getParseState())
		{
			// Reached only for a direct child of NSS_Audio_Statistics; for example, the stack
			// result, NSS_Audio_Statistics, InputAudioLength stores the text under both
			// InputAudioLength and IAL.
			case 2:
				String tagName = tagStack.peek();
				if (tagName.equals("InputAudioLength"))
				{
					properties.put("IAL", new String(sb));
				}
				properties.put(tagName, new String(sb));
				break;
			case 7:
				wordText.append(sb);
				setWord(literalSentence, wordText.toString());
				break;
			case 8:
				wordText.append(sb);
				setWord(postItnSentence, wordText.toString());
				break;
			case 9:
				wordText.append(sb);
				setWord(preItnSentence, wordText.toString());
				break;
			// Slot words receive only the current chunk, not the accumulated wordText.
			case 18:
				target = slotSentence;
				if (target != null)
					setWord(target, new String(sb));
				break;			
			case 19:
				currentInterpretation.setName(new String(sb));
				break;
			case 20:
				detailsValue = new String(sb);
				break;			
			// Fill text is kept both for finishInterpretation and as the details value that
			// endElement hands to the interpretation.
			case 21:
				fillText = new String(sb);
				detailsValue = new String(sb);
				break;
			case 22:
				// Alternative word
				alternativeWord = new String(sb);
				break;
		}
	}

	/** 
	 * Sets the text of the last word of the given sentence.
	 */
	public final void setWord(Representation targetSentence, String sentenceToSetName) throws SAXException
	{
		// createWord adds words with empty text at their start tag, so text is written to the
		// newest word; a sentence with no words means the text came without a word to hold it.
		if (targetSentence.getCount() == 0)
		{
			throw new SAXException("sentence is empty in setWord!");
		}
		
		((Word)targetSentence.getSegment(targetSentence.getCount() - 1)).setText(sentenceToSetName);
	}

	/** 
	 * Creates a new word from the start, end and confidence attributes
	 * and appends it to the given sentence.
	 */
	public final void createWord(Representation targetSentence, Attributes attributes) throws SAXException
	{
		// Needs at least three attributes; start and end are parsed as longs and confidence as a
		// double, so a missing or non-numeric value throws a runtime exception from the parse call
		// rather than SAXException.
		if (attributes.getLength() < 3)
		{
			throw new SAXException("sentences is empty or attributes is missing in createWord!");
		}
		
		long start = Long.parseLong( attributes.getValue("start") );
		long end = Long.parseLong( attributes.getValue("end") );
		double confidence = Double.parseDouble( attributes.getValue("confidence") );
		
		Word word = new Word("", start, end, confidence);
		// Clearing wordText starts accumulation afresh for this word's text.
		wordText.setLength(0);
		
		((Sentence)targetSentence).addWord(word);
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		OemLog.info(this, "Received endElement " + localName);
		
		// Distinct stack names let getParseState tell post-ITN from pre-ITN input, so they are
		// mapped back before the closing tag is compared.
		String topTag = tagStack.pop();
		// input_postItn and input_preItn were pushed for an input tag.
		if (topTag.equals("input_postItn") || topTag.equals("input_preItn") )
			topTag = "input";
		
		// we have a calling error, just junk the result we started.
		if  ( !topTag.equals( localName ) )
		{
			// Drops both collections and skips all closing work for this element.
			sentences = null;
			properties = null;
			return;
		}

		// Check if end of slot, if not just pop.  gets the vector, and adds the
		// sentence.
		if (localName.equals("slot"))
		{
			finishSlot();
		}
				
		if (localName.equals("interpretation"))
			finishInterpretation();
		
		// no longer need this sentence.
		if (localName.equals("alternatives")) {
			// Alternatives are attached before committing because commitSentence clears
			// postItnSentence, which applyWordAlternatives indexes into.
			applyWordAlternatives();
			commitSentence();
		}
		
		// Evaluated after the pop, so it is 20 when the element just closed sat under details;
		// each such close adds one named value with its confidence.
		if (getParseState() == 20) {
			currentInterpretation.addWord(detailsName, detailsValue, detailsConfidence);
		}
		
		// endElement has already popped one word_alternative entry; finishWordAlternative pops the
		// second one.
		if ( localName.equals("word_alternative"))
			finishWordAlternative();
	}
	/**
	 * Requires word_alternatives as the parent and pushes its own word_alternative entry below the
	 * one startElement pushes afterwards. A missing wordId or type, or a non-integer wordId, ends
	 * parsing with SAXException.
	 */
	public final void openWordAlternative( Attributes attributes ) throws SAXException
	{
		if ( tagStack.isEmpty() || !tagStack.peek().equals("word_alternatives") ) {
			throw new SAXException( "StartElement> The word_alternative token was found without a word_alternatives being opened before." );
		}
		
		tagStack.push( "word_alternative" );
		
		String wokenWordId = attributes.getValue( "wordId" );
		String wokenAlternativeType = attributes.getValue( "type" );
		
		if ( wokenWordId == null ) {
			throw new SAXException( "StartElement> There is no wordId associated with this word_alternative." );
		}
		
		if ( wokenAlternativeType == null ) {
			throw new SAXException( "StartElement> There is no type associated with this word_alternative." );
		}
		
		try {
			wordId = Integer.parseInt( wokenWordId );
			alternativeType = wokenAlternativeType;
		} catch (NumberFormatException e) {
			throw new SAXException( "StartElement> Could not parse the wordId : " + wokenWordId, e );
		}
	}


	/**
	 * result has to be the root element, so the stack must be empty when it opens.
	 */
	public final void checkResultStart() throws SAXException
	{
		if ( tagStack.size() != 0 )
			throw new SAXException("StartElement> Found result but it is not the first token.");
		
	}

	public final void commitSentence()
	{
		// Choose from the possible inputs, preferring post itn, then
		// literal, then pre itn.
		Sentence runningSentence = null;
		
		if (this.postItnSentence != null)
			runningSentence = this.postItnSentence;
		else if (this.literalSentence != null)
			runningSentence = this.literalSentence;
		else if (this.preItnSentence != null)
			runningSentence = this.preItnSentence;

		// The chosen sentence becomes the interpretation's parent, which finishInterpretation
		// needs to map fill text onto words; all three builders and the confidence are then reset
		// so the next alternatives block starts empty.
		currentInterpretation.setParent(runningSentence);
		sentences.add( runningSentence );
		this.literalSentence = null;
		this.postItnSentence = null;
		this.preItnSentence = null;
		this.confidence = 0.0d;
		
	}




	/**
	 * Appends the slot sentence to the list under its name, so repeated slots with one name
	 * collect in order; a slot opened without a usable name files nothing, and slot state and
	 * confidence are reset either way.
	 */
	public final void finishSlot()
	{
		if (slotName != null && slotSentence != null)
		{
			ArrayList<Sentence> slotSentences;
			if (! slots.containsKey(slotName))
			{
				slotSentences = new ArrayList<Sentence>();
				slots.put(slotName, slotSentences);
			}
			else
			{
				slotSentences = slots.get(slotName);
			}
			slotSentences.add(slotSentence);
		}
		
		slotName = null;
		slotSentence = null;
		confidence = 0;
	}    
	/**
	 * With fill text, splits each parent segment's text on spaces into tokens and walks the fill
	 * words: [id] opens a slot, [/id] adds a dictation concept built from that slot's sentences,
	 * and any other word advances a token counter. Without fill text, every parent segment becomes
	 * a token concept.
	 */
	public final void finishInterpretation()
	{
		if (fillText != null && currentInterpretation.getParent() != null)
		{
			Representation interpParent = currentInterpretation.getParent();
			
			// Only the first piece of each segment holds the segment; the other pieces hold none.
			ArrayList<TokenRef> tokens=new ArrayList<TokenRef>();
			
			for (int i=0;i<interpParent.getCount();i++) 
			{
				SegmentInfo segment=interpParent.getSegment(i);		
				boolean first=true;
				for(String word:segment.toString().split(" "))
				{
					TokenRef tokenRef=new TokenRef(first?segment:null, word);
					tokens.add(tokenRef);
					first=false;
				}
			}

			// For example, parent segments call and New York give the tokens call(seg0), New(seg1)
			// and York(none); the fill text call [city] New York [/city] adds token seg0, token
			// seg1, nothing for York, then a dictation concept from the slots under city.
			int currentWordCount=0;
			String currentId=null;
			for(String word:fillText.split(" ")) {
				if (word.startsWith("[") && word.endsWith("]") && !word.startsWith("[/")) 
					currentId=word.substring(1, word.length()-1);
				else if (word.startsWith("[/") && word.endsWith("]")) {
					RecognitionResult slotResult=new RecognitionResult(slots.get(currentId),null);
					Hypothesis concept=new Hypothesis(Hypothesis.EventType.DICTATION_RESULT, currentId, slotResult);
					currentInterpretation.addConcept(concept);
					currentInterpretation.setSlotResult(currentId, slotResult);
					currentId=null;
				} else {
					// A * adds no concept but still uses up a token position.
					if (!word.equals("*")) {
						SegmentInfo segment1 = null;
						
						// Fill words past the token count add nothing.
						if(currentWordCount<tokens.size())
							segment1 = tokens.get(currentWordCount).token;
						if (segment1 != null)
						{
							Hypothesis concept1 = new Hypothesis(Hypothesis.EventType.TOKEN, "", segment1);
							currentInterpretation.addConcept(concept1);
						}
					}
					currentWordCount++;
				}
			}
		}
		else
		{
			Representation segment = currentInterpretation.getParent();
			if (segment != null)
			{
				for(int i=0;i<segment.getCount();i++) {
					SegmentInfo segment1=segment.getSegment(i);
					Hypothesis concept1=new Hypothesis(Hypothesis.EventType.TOKEN, "", segment1);
					currentInterpretation.addConcept(concept1);
				}
			}
		}
		
		// Interpretations without a parent sentence are dropped, and slots are cleared so slot
		// sentences do not carry into the next interpretation.
		if (currentInterpretation.getParent() != null)
			interpretations.add(currentInterpretation);
		
		currentInterpretation = null;
		fillText = null;
		slots.clear();
	}


	
	/**
	 * Replays the stack from the bottom, moving between states on specific tags; a tag with no
	 * transition from the current state leaves it unchanged. For example, result, interpretation,
	 * alternatives, input_postItn, word goes 1, 3, 4, 5, 8. Callers evaluate it before a push or
	 * after a pop, so they see the parent's state.
	 */
	public final int getParseState()
	{
		int retVal = 0;
		
		// State meanings as follows
		// 0 - initial state
		// 1 - result tag seen
		// 2 - in pairs.  expecting text for a key value pair.
		// 3 - in interpretation
		// 4 - in SWI_literalTimings or alternatives
		// 5 - postitn
		// 6 - preitn
		// 7 - in word containing literal result
		// 8 - in word containing Postitn result
		// 9 - in word containing preitn result
		// 16 - In meaning fillers
		// 17 - Slot in meaning fillers
		// 18 - Word in meaning fillers
		// 19 - In name of meaning slot
		// 20 - In details of meaning filler
		// 21 - In details of meaning filler (fill)
		// 22 - In word alternatives of postitn

		for (int i = 0; i < tagStack.size(); i++)
		{
			// A result tag resets the state to 1 wherever it appears.
			if (tagStack.get(i).equals("result"))
			{
				retVal = 1;
			}
			else if (retVal == 1 && tagStack.get(i).equals("NSS_Audio_Statistics"))
			{
				// Returns 2 only while the top tag is a direct child of NSS_Audio_Statistics;
				// otherwise the state stays 1 and the scan goes on.
				if (i == tagStack.size() - 2)
				{
					return 2;
				}
			}
			else if (retVal == 1 && tagStack.get(i).equals("interpretation"))
			{
				retVal = 3;
			}
			else if ((retVal == 3 && tagStack.get(i).equals("SWI_literalTimings")) || (retVal == 3 && tagStack.get(i).equals("alternatives"))) {
				retVal = 4;
			}
			else if (retVal == 3 && tagStack.get(i).equals("SWI_meaning_fillers"))
			{
				retVal = 16;
			}
			else if (retVal == 16 && tagStack.get(i).equals("slot"))
			{
				retVal = 17;
			}
			else if (retVal == 4 && tagStack.get(i).equals("word"))
			{
				retVal = 7;
			}
			else if ((retVal == 4 || retVal == 16) && tagStack.get(i).equals("input_postItn"))
			{
				retVal = 5;
			} 
			else if ((retVal == 5) && tagStack.get(i).equals("word")) 
			{
				retVal = 8;
			} 
			else if ((retVal == 5) && tagStack.get(i).equals("word_alternatives")) 
			{
				retVal = 22;
			} 
			else if ((retVal == 4 ||retVal == 16) && tagStack.get(i).equals("input_preItn"))
			{
				retVal = 6;
			}
			else if (retVal == 6 && tagStack.get(i).equals("word"))
			{
				retVal = 9;
			}
			else if (retVal == 17 && tagStack.get(i).equals("word"))
			{
				retVal = 18;
			}
			else if (retVal == 3 && tagStack.get(i).equals("SLOT_TYPE"))
			{
				retVal = 19;
			}
			else if (retVal == 3 && tagStack.get(i).equals("details"))
			{
				retVal = 20;
			}
			else if (retVal == 20 && tagStack.get(i).equals("fill"))
			{
				retVal = 21;
			}
		}
		
		return retVal;
	}



	public final void applyWordAlternatives() throws SAXException
	{
		// With nothing queued this returns early, even when no post-ITN sentence exists.
		if ( alternativesByWordId.size() == 0 )
			return;
		
		if ( postItnSentence == null ) {
			throw new SAXException( "There is no Post-ITN sentence in current context for word alternatives" );
		}
		
		Set<Entry<Integer, Hashtable<String, List<String>>>> alternatives;
		alternatives = alternativesByWordId.entrySet();
		
		for ( Entry<Integer,  Hashtable<String, List<String>>> al : alternatives ) {
			// The wordId indexes the post-ITN sentence's segments from zero, and each segment is
			// cast to Word.
			Word targetWord =(Word)postItnSentence.getSegment( al.getKey() );
						
			// Apply the alternatives for this wordId
			Hashtable<String, List<String>> targetAlternatives = al.getValue();
			Iterator<Entry<String, List<String>>> it = targetAlternatives.entrySet().iterator();
			while ( it.hasNext() ) {
				Entry<String, List<String>> entry = it.next();
				String type = entry.getKey();
				List<String> values = entry.getValue();
				for ( String value : values ) {
					// A homophone goes to the word's homophone list; any other type is stored
					// under its type name.
					if ( type.equals( "homophone" ) ) {
						targetWord.addHomophone( value );
					} else {
						targetWord.addAlternative( type, value );
					}
				}
			}
		}
		
		// Cleared so the next alternatives block starts with no queued alternatives.
		alternativesByWordId.clear();
	}

	/**
	 * Groups the alternative by wordId and then by type, creating either map on first use, so
	 * several alternatives of one type for one word keep their document order.
	 */
	public final void finishWordAlternative() throws SAXException
	{

		if ( tagStack.isEmpty() || tagStack.peek() != "word_alternative" ) {
			throw new SAXException( "End Element> The top of the stack does not contain the token word_alternative" );
		}
		
		if ( alternativeWord == null ) {
			throw new SAXException( "Did not get any character from word" );
		}
		
		Hashtable<String, List<String>> alternativesByType;
		alternativesByType = alternativesByWordId.get( wordId );
		if ( alternativesByType == null ) {
			alternativesByType = new Hashtable<String, List<String>>();
			alternativesByWordId.put( wordId, alternativesByType );
		}
		
		List<String> aw = alternativesByType.get( alternativeType );
		if ( aw == null ) {
			aw = new LinkedList<String>();
			alternativesByType.put( alternativeType, aw );
		}
		
		aw.add( alternativeWord );
		
		wordId = 0;
		alternativeType = null;
		alternativeWord = null;
		// Removes the extra word_alternative entry that openWordAlternative pushed.
		tagStack.pop();
	}


	
	/**
	 * Handles the opening tag and then pushes its name, renamed for typed inputs; every state
	 * check here runs before the push, so it sees the parent's state.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		OemLog.info(this, "Received startElement " + localName);
		
		String storeTag = localName;
		
		if (localName.equals("result"))
		{
			checkResultStart();
		}
		else if (localName.equals("interpretation"))
		{
			// read the confidence attribute from the interpretation tag
			readConfidence(attributes);

			// The interpretation takes the confidence just read, or the carried-over value when
			// the attribute is absent.
			currentInterpretation = new Interpretation(confidence);
		}
		else if (localName.equals("SWI_literalTimings"))
		{
			// Sentences take the running confidence at the moment they open.
			literalSentence = new Sentence();
			literalSentence.setConfidence(confidence);
		}
		else if (localName.equals("word_alternative")) 
		{
			// An alternative is recorded only under a post-ITN input's word_alternatives.
			if ( 22 == getParseState() )
				openWordAlternative( attributes );
		}
		else if (localName.equals("input"))
		{
			// An input of any other type keeps the name input and gets no state of its own in
			// getParseState.
			if (attributes.getLength() > 0 &&
					attributes.getValue("type")!=null) {
				if (attributes.getValue("type").equals("post-itn")) {
					storeTag = "input_postItn";
					postItnSentence = new Sentence();
					postItnSentence.setConfidence(confidence);
				} else if (attributes.getValue("type").equals("pre-itn")) {
					storeTag = "input_preItn";
					preItnSentence = new Sentence();
					preItnSentence.setConfidence(confidence);
				}
				
				// Inside a slot, the input's own confidence attribute replaces the slot sentence's
				// confidence.
				if (slotSentence!=null) {
					double confidenceD=Double.parseDouble( attributes.getValue("confidence") );
					slotSentence.setConfidence(confidenceD);
				}
			}
		}
		else if (localName.equals("slot"))
		{
			int len = attributes.getLength();

			String newSlot = attributes.getValue("name");
			// A slot with no name or an empty name leaves slotName null, so finishSlot files
			// nothing for it.
			if (len > 0 && newSlot != null && !newSlot.equals(""))
			{
				slotName=newSlot;		
				slotSentence=new Sentence();
			}
		}
		else if (localName.equals("word"))
		{
			Representation target;
			
			// The state here is the parent's: 4 for literal timings or alternatives, 5 for
			// post-ITN, 6 for pre-ITN, 17 for a slot; words anywhere else are ignored.
			if (getParseState() == 4)
			{
				target = literalSentence;
				createWord(target, attributes);
			}
			else if (getParseState() == 5)
			{
				target = postItnSentence;
				createWord(target, attributes);
			}
			else if (getParseState() == 6)
			{
				target = preItnSentence;
				createWord(target, attributes);
			}
			else if (getParseState() == 17)
			{
				target = slotSentence;
				createWord(target, attributes);
			}
		}	
		
		// Before the push this is 20 for an element nested under details, whose name and
		// confidence are kept for endElement.
		if (getParseState() == 20) 
		{
			detailsName = localName;
			if (attributes.getLength() > 0 && attributes.getValue("confidence")!=null) {
				detailsConfidence=Double.parseDouble(attributes.getValue("confidence"));
			}
		}
		
		tagStack.push(storeTag);
		
	}
}
