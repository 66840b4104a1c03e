// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for Owner.
package vi;

public enum i_2 { NATIVE, JAVASCRIPT, NONE }
