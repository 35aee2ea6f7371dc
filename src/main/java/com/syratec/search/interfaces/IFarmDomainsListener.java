/*
 * Callback contract: additions arrive one Domain per call, deletions as one list.
 */
package com.syratec.search.interfaces;

import com.syratec.foundation.farm_manager.domain.Domain;

import java.util.List;

public interface IFarmDomainsListener {
    void onDomainAdded(Domain domain);

    void onDomainsDeleted(List<Domain> deletedDomains);
}
