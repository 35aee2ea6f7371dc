/*
 * Callback contract receiving a set of ClusterMember objects on membership change.
 */
package com.syratec.search.interfaces;

import com.syratec.foundation.farm_manager.farm.ClusterMember;

import java.util.Set;

public interface IFarmClustersListener {
    void onClusterMembersChanged(Set<ClusterMember> clusterMembers);
}
