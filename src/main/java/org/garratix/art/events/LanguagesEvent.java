/*
 * Event carrying a list of language models; the constructor stores the given list reference as is.
 */
package org.garratix.art.events;

import java.util.List;

import org.garratix.art.model.LanguageModel;

public class LanguagesEvent {
	
	private List<LanguageModel> languages;
	
	
	public LanguagesEvent(List<LanguageModel> languages) {
		this.languages = languages;
	}

	public List<LanguageModel> getLanguages() {
		return languages;
	}

}
