package com.dynatrace.diagnostics.core.sampling;

/**
 * The method of a hotspot (a method where samples ended): the sampling info of the method, kept
 * with the hotspot in the main record of a sampling.
 */
public class HotspotMethodInfo extends SamplingMethodInfo {

	public HotspotMethodInfo(SamplingMethodInfo methodInfo) {
		this(methodInfo.getMethodId(), methodInfo.getMethodName(), methodInfo.getClassName(), methodInfo.getAccessFlags(), methodInfo.isInstrumented(), methodInfo.getMd5Sum());
	}

	public HotspotMethodInfo(long methodId, String methodName, String className, byte accessFlags, boolean instrumented, byte[] md5Sum) {
		super(methodId, methodName, className, accessFlags, instrumented, md5Sum);
	}

	@Override
	public HotspotMethodInfo cloneWithChange(String newClassName, String newMethodName) {
		return new HotspotMethodInfo(getMethodId(), newMethodName, newClassName, getAccessFlags(), isInstrumented(), getMd5Sum());
	}
}
