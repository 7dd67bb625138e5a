/*
 * Work type entry whose display name joins the group name and type name; toString shows that name,
 * or an empty string when blank.
 */
package org.garratix.art.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.garratix.api.wrapper.model.CodeableEntity;
import org.garratix.api.wrapper.model.Work;

public class WorkTypeModel extends CodeableEntity {
	/**
	 * Flattens groups into one list, groups in order and each group's types in order. A group
	 * named Illustration with a type named Comic gives the name "Illustration - Comic", with the
	 * type's own code.
	 */
	public static List<WorkTypeModel> workTypeGroupToWorkType(List<Work.TypeGroup> workTypeGroups) {
		List<WorkTypeModel> result = new ArrayList<>();
		
		for (Work.TypeGroup workTypeGroup : workTypeGroups) {
			for (Work.Type workType : workTypeGroup.getWorkTypes()) {
				WorkTypeModel wt = new WorkTypeModel();
				wt.setCode(workType.getCode());
				wt.setName(workTypeGroup.getName() + " - " + workType.getName());
				result.add(wt);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return StringUtils.isBlank(getName()) ? "" : getName();
	}
}
