package speech.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.track.TrackGroup;

import recognition.Phrase;

/**
 * Class library to create a phrase model.
 */
public class Sentence extends Phrase {
    /**
     * Events are only appended, never deduplicated or removed.
     */
    public final List<Hypothesis> events = new ArrayList<Hypothesis>();
    public final List<Word> words = new ArrayList<Word>();
    /**
     * Keyed by text: a repeated text replaces the map entry, while words keeps both copies in
     * insertion order.
     */
    public final Map<String, Word> wordMap = new HashMap<String, Word>();
    public final double weight;
    /**
     * Null until setParent is called; toString then returns "".
     */
    public Phrase parent;
    public String name;

    /**
     * Creates a new phrase model with the given weight.
     *
     * @param weight the weight
     */
    public Sentence(final double weight) {
        // Fixed at construction; getWeight returns this, not anything taken from the words.
        this.weight = weight;
    }

    /**
     * Sets the name for the phrase.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Adds a word to the phrase model.
     *
     * @param text      the text
     * @param phonetics the phonetics
     * @param weight    the weight
     */
    public void addWord(String text, String phonetics, double weight) {
        final Word word = new Word(text, phonetics, weight);
        words.add(word);
        wordMap.put(text, word);
    }

    /**
     * Adds a word to the phrase model.
     *
     * @param text   the text
     * @param source the source
     */
    public void addWord(String text, TrackGroup source) {
        final Word word = new Word(text, source);
        words.add(word);
        wordMap.put(text, word);
    }

    /**
     * Adds an event to the phrase model.
     *
     * @param event the event
     */
    public void addEvent(Hypothesis event) {
        events.add(event);
    }

    /**
     * Sets the parent phrase.
     *
     * @param parent the parent
     */
    public void setParent(final Phrase parent) {
        // SentenceList gathers getParent() from each sentence, so a sentence whose parent was
        // never set contributes null.
        this.parent = parent;
    }

    /**
     * Returns the sentence parent.
     *
     * @return the parent
     */
    public Phrase getParent() {
        return parent;
    }

    /**
     * Returns the text of the parent phrase, or an empty string when there is none.
     *
     * @return the phrase
     */
    @Override
    public String toString() {
        return parent != null ? parent.toString() : "";
    }

    /**
     * @return the weight.
     */
    @Override
    public double getWeight() {
        return weight;
    }

}
