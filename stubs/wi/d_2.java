// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for media.Position.
package wi;

public enum d_2 { PREROLL, MIDROLL, POSTROLL, STANDALONE }
