package recognition;

/**
 * One phrase of a recognition grammar, weighted against the other phrases; its text is its
 * toString().
 */
public abstract class Phrase {

    public abstract double getWeight();
}
