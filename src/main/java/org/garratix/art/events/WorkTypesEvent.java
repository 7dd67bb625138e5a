/*
 * Event carrying a list of work type models; the constructor stores the given list reference as
 * is.
 */
package org.garratix.art.events;

import java.util.List;

import org.garratix.art.model.WorkTypeModel;

public class WorkTypesEvent {
	
	private List<WorkTypeModel> workTypes;
	
	
	public WorkTypesEvent(List<WorkTypeModel> workTypes) {
		this.workTypes = workTypes;
	}

	public List<WorkTypeModel> getWorkTypes() {
		return workTypes;
	}

}
