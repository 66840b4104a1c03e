/*
 * Builds a RecognitionResult from the parent phrase of each sentence, in list order, together with
 * the keyword map, and keeps the sentences themselves in a ListWrapper.
 */
package speech.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import recognition.Phrase;
import recognition.RecognitionResult;

import util.collection.ListWrapper;

/**
 * A list of sentences together with the recognition grammar built from their parent phrases.
 */
public class SentenceList {
    public final List<Object> phrases;
    public final RecognitionResult grammar;

    public SentenceList(final List<Sentence> sentences, final Map<String, String> keywords) {
        final List<Phrase> alternatives = new ArrayList<Phrase>(sentences.size());
        for (Sentence sentence : sentences) {
            // A sentence without a parent adds null here, so the alternatives stay aligned
            // one-to-one with the sentences.
            alternatives.add(sentence.getParent());
        }
        this.grammar = new RecognitionResult(alternatives, keywords);
        this.phrases = new ListWrapper<Object>(sentences);
    }
}
