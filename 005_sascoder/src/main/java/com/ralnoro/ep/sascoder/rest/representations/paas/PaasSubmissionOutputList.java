/*
 * Wraps a list of submission outputs in a single field that callers set and read whole.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import java.util.List;

public class PaasSubmissionOutputList {
	private List<PaasSubmissionOutput> outputs;

	public List<PaasSubmissionOutput> getOutputs() {
		return outputs;
	}

	public void setOutputs(List<PaasSubmissionOutput> outputs) {
		this.outputs = outputs;
	}
}
