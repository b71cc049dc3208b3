/*
 * Kinds of VR content; VRObject.toJson writes VRType3DModel as "3dModel".
 */
package com.pellefen.vstemystery.model.vr;

public enum VRType {
	VRType3DModel;
}
