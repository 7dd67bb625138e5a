/*
 * Language entry with a code and display name, built from the API's language type; toString shows
 * the name, or an empty string when the name is blank.
 */
package org.garratix.art.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.garratix.api.wrapper.model.CodeableEntity;
import org.garratix.api.wrapper.model.Work;

public class LanguageModel extends CodeableEntity {
	
	
	public LanguageModel() {
		super();
	}


	public LanguageModel(Work.Language language) {
		setCode(language.getCode());
	    setName(language.getName());
	}
	
	
	/**
	 * Builds one model per input entry, in input order; a null list throws NullPointerException.
	 */
	public static List<LanguageModel> languageAPIToLanguage(List<Work.Language> languages) {
		List<LanguageModel> result = new ArrayList<>();
		
		for (Work.Language language : languages) {
			result.add(new LanguageModel(language));
		}
		return result;
	}


	@Override
	public String toString() {
		return StringUtils.isBlank(getName()) ? "" : getName();
	}
}
