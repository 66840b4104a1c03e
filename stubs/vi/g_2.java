// Stand-in for the Open Measurement (OM) SDK class named here by its short name (not the vendor's
// code; written for this project). The OM SDK is not served; this records what it is told.
// Stands for FriendlyObstructionPurpose.
package vi;

public enum g_2 { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }
