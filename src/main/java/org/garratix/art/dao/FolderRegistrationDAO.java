/*
 * Storage DAO for FolderRegistration entities, handing the entity class to the generic base class.
 */
package org.garratix.art.dao;

import org.garratix.art.model.FolderRegistration;
import org.garratix.dao.AbstractStorageDAO;

public class FolderRegistrationDAO extends AbstractStorageDAO<FolderRegistration>{

    public FolderRegistrationDAO() {
        super(FolderRegistration.class);
    }
    
}
