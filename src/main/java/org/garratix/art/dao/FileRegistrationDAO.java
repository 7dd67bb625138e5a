/*
 * Storage DAO for FileRegistration entities, handing the entity class to the generic base.
 */
package org.garratix.art.dao;

import org.garratix.art.model.FileRegistration;
import org.garratix.dao.AbstractStorageDAO;

public class FileRegistrationDAO extends AbstractStorageDAO<FileRegistration>{

    public FileRegistrationDAO() {
        super(FileRegistration.class);
    }
    
}
