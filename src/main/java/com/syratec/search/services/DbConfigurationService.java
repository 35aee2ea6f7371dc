/*
 * Polls the farm manager on a fixed delay and keeps in-memory snapshots that other beans read and
 * subscribe to. Each loadData run loads this host's farms, then the enabled TEXT_MESSAGING cluster
 * members of enabled TEXT farms, then the domains that get Elastic, then each such domain's API
 * host URL. Later steps read myFarms and domainList written by earlier ones, so the order matters.
 * Each new snapshot is compared with the one kept from the previous run, and changes are pushed
 * synchronously to listeners per cluster role, per domain id, or for domains added and removed.
 */
package com.syratec.search.services;

import com.syratec.foundation.farm_manager.F9CoreFarmManager;
import com.syratec.foundation.farm_manager.domain.Domain;
import com.syratec.foundation.farm_manager.domain.DomainFeatures;
import com.syratec.foundation.farm_manager.domain.DomainMetadata;
import com.syratec.foundation.farm_manager.farm.Cluster;
import com.syratec.foundation.farm_manager.farm.ClusterMember;
import com.syratec.foundation.farm_manager.farm.ClusterRole;
import com.syratec.foundation.farm_manager.farm.Farm;
import com.syratec.foundation.farm_manager.farm.FarmType;
import com.syratec.foundation.farm_manager.farm.State;
import com.syratec.search.ShutdownEventListener;
import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.interfaces.IDomainConfigChangeListener;
import com.syratec.search.interfaces.IFarmClustersListener;
import com.syratec.search.interfaces.IFarmDomainsListener;
import com.syratec.search.model.ElasticConfig;
import com.syratec.search.utils.Utils;

import io.micrometer.core.instrument.util.StringUtils;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DbConfigurationService {
    private static final Logger LOG = LoggerFactory.getLogger(DbConfigurationService.class);
    /**
     * When true, the domain list becomes one domain taken from a property, and
     * getElasticConfigSettings builds its config from properties on every call.
     */
    @Value("${app.services.search.vccdb.useFakeDbConfig:false}")
    private boolean useFakeDbConfig;

    //List of Domain id and its config change listeners
    private final ConcurrentHashMap<Long, List<IDomainConfigChangeListener>> elasticConfigChangeListenerMap = new ConcurrentHashMap<>();
    //Listeners for domains with Elastic turned on or off
    private final List<IFarmDomainsListener> farmDomainsListenerList = new CopyOnWriteArrayList<>();
    //Cluster role and its cluster members change listeners
    private final ConcurrentHashMap<ClusterRole, List<IFarmClustersListener>> farmClustersListenerList = new ConcurrentHashMap<>();

    //Settings for Domain Id
    private final ConcurrentHashMap<Long, ElasticConfig> elasticConfigMap = new ConcurrentHashMap<>();

    @Autowired
    private F9CoreFarmManager coreFarmManager;
    @Autowired
    Environment env;

    @Autowired
    DatabaseProvider databaseProvider;

    /**
     * Not final: loadElasticEnabledDomains swaps in a whole new list on each poll instead of
     * editing this one.
     */
    private List<Domain> domainList = new CopyOnWriteArrayList<>();
    /**
     * Keeps the previous poll's members per role, which loadClusterMembersData compares against to
     * decide whether to notify.
     */
    private final ConcurrentHashMap<ClusterRole, Set<ClusterMember>> clusterMembersByRole = new ConcurrentHashMap<>();

    /**
     * Keyed by the domain id as a decimal string. In this class entries are only put or
     * overwritten.
     */
    private final ConcurrentHashMap<String, String> domainApiHosts = new ConcurrentHashMap<>();

    /**
     * Replaced on each successful load; it starts empty, so the later steps find nothing until the
     * first load succeeds.
     */
    private Set<Farm> myFarms = new HashSet<>();

    private DbConfigurationService() {
    }

    /**
     * On a SocketException the previous farm set is kept, so that run works from the old farms.
     */
    private void loadFarmsData() {
        LOG.debug("Load my farms");
        try {
            myFarms = coreFarmManager.getCurrentHostFarms();
        } catch (SocketException e) {
            LOG.error("Exception: ", e);
        }
        LOG.debug("My farms loaded [{}]", Utils.getStringForSet(myFarms, Farm::getName));
    }

    private void loadClusterMembersData(final ClusterRole clusterRole) {
        LOG.debug("Load data for cluster[{}]", clusterRole);
        // Milliseconds to sleep after each DAO call, done with integer division: the default 20
        // calls per second gives 1000 / 20 = 50 ms, and 3 gives 333 ms.
        long dbRequestRate = 1000 / Integer.parseInt(env.getProperty("f9coreLib.f9CoreFarmManagerConfig.domainDAORateLimitConfig.invocationsPerSecond", "20"));

        Set<ClusterMember> clusterMembers = new HashSet<>();

        // Only farms that are both TEXT and ENABLED are queried.
        myFarms.stream().forEach(farm -> {
            if (farm.getType() == FarmType.TEXT && farm.getState() == State.ENABLED) {
                LOG.debug("Getting clusters with Role[{}]for Farm Id[{}] name[{}]", clusterRole, farm.getId(), farm.getName());
                Set<Cluster> cluster = coreFarmManager.findClustersByRole(farm.getId(), clusterRole);
                cluster.forEach(cl -> {
                    // Each cluster has its own try, so one failing query is logged and the
                    // remaining clusters are still read.
                    try {
                        Set<ClusterMember> clusterMembersLoc = coreFarmManager.getFarmDAO().findClusterMembersByClusterId(cl.getId());
                        LOG.debug("Got [{}] cluster members with Role[{}]for Farm[{}]", clusterMembersLoc.size(), clusterRole, farm.getId());
                        Set<ClusterMember> enabledClusterMembers = clusterMembersLoc.stream().filter(cm -> cm.getState() == State.ENABLED)
                                .collect(Collectors.toSet());
                        if (!enabledClusterMembers.isEmpty()) {
                            clusterMembers.addAll(enabledClusterMembers);
                        } else{
                            LOG.warn("There are not enabled cluster members for role[{}] clusterId[{}] farmId[{}] name[{}]", clusterRole, cl.getId(), farm.getId(), farm.getName());
                        }
                        // Sleeps after each cluster query to keep DAO calls within the configured
                        // rate.
                        Thread.sleep(dbRequestRate);
                    } catch (Exception e) {
                        LOG.error("Exception", e);
                    }
                });
            }
        });

        // On the first poll for a role the listeners are told only if members were found. Later
        // polls compare the sets by size and overlap. For example, old {A,B} and new {A,C} both
        // have size 2 but overlap in 1, so listeners are notified, while {B,A} against {A,B}
        // causes no notification.
        Set<ClusterMember> oldClusterMembers = clusterMembersByRole.get(clusterRole);
        if (oldClusterMembers == null) {
            if (!clusterMembers.isEmpty()) {
                onClusterMembersChanged(clusterRole, clusterMembers);
            }
        } else {
            Set<ClusterMember> clusterMembersIntersection = new HashSet<>(oldClusterMembers);
            clusterMembersIntersection.retainAll(clusterMembers);
            if (clusterMembers.size() != oldClusterMembers.size() || clusterMembersIntersection.size() != clusterMembers.size()) {
                onClusterMembersChanged(clusterRole, clusterMembers);
            }
        }
        // The new set is stored even when it is empty, so the next poll compares against it.
        clusterMembersByRole.put(clusterRole, clusterMembers);
        LOG.debug("Data for cluster[{}] loaded: [{}]", clusterRole, clusterMembers);
    }

    /**
     * Reads features for all domains but uses only their ids. It keeps the ids for which
     * databaseProvider.isEmailEnabled returns true.
     */
    private Set<Long> getDomainsWithSearch() {
        Set<DomainFeatures> domainFeatures = coreFarmManager.getDomainDAO().loadDomainsFeatures();
        Set<Long> domainsWithSearch = new HashSet<>();

        domainFeatures.stream().forEach(domain -> {
            if (databaseProvider.isEmailEnabled(domain.getDomainId())) {
                domainsWithSearch.add(domain.getDomainId());
            }
        });
        LOG.debug("Domains with Search enabled count[{}]", domainsWithSearch.size());
        if (LOG.isTraceEnabled()) {
            LOG.trace("Domains with Search enabled[{}]", Utils.getStringForSet(domainsWithSearch, domain -> domain));
        }
        return domainsWithSearch;
    }

    /**
     * getDomainsWithSearch runs before the fake check, so its queries happen in both modes. In
     * fake mode the result is one domain built from a property, which must hold a numeric id.
     */
    private List<Domain> getDomainsWithElastic() {
        List<Domain> domainsWithElastic = new CopyOnWriteArrayList<>();
        Set<Long> domainsWithSearch = getDomainsWithSearch();
        if (useFakeDbConfig) {
            String domainId = env.getProperty("app.services.search.vccdb.domainId");
            Domain domain = new Domain();
            domain.setId(Long.parseLong(domainId));
            domain.setName("FakeDomain");
            domainsWithElastic.add(domain);
            return domainsWithElastic;
        }

        // Domains are gathered per enabled TEXT farm; each must be enabled, be in the search set
        // and pass extractDomainWithElastic.
        myFarms.stream().filter(farm -> farm.getType() == FarmType.TEXT && farm.getState() == State.ENABLED).forEach(textFarm -> {
            LOG.debug("Getting domains currently assigned to text farm id[{}] name [{}]", textFarm.getId(), textFarm.getName());
            Set<Domain> domains = coreFarmManager.getDomainDAO().getDomainsAssignedToTextFarm(textFarm.getId(), true);
            domains.stream().filter(domain -> {
                        // A null or empty enabled value counts as disabled.
                        if (domain.getEnabled() != null) {
                            return domain.getEnabled().orElse(false);
                        }
                        return false;})
                    .filter(domain -> domainsWithSearch.contains(domain.getId())).forEach(domain -> extractDomainWithElastic(domainsWithElastic, domain));
        });
        LOG.debug("Domains with Elastic enabled count[{}]", domainsWithElastic.size());
        if (LOG.isTraceEnabled()) {
            LOG.trace("Domains with Elastic enabled [{}]", Utils.getStringForSet(domainsWithElastic, Domain::getId));
        }
        return domainsWithElastic;
    }

    /**
     * Stores the loaded config whether or not it is enabled, but adds the domain to the result
     * only if it is enabled. Listeners hear of a change only when a previous config existed and
     * differs by equals, so a domain seen for the first time is stored without notifying anyone.
     * Any exception is logged at debug and that domain is skipped for this poll.
     */
    private void extractDomainWithElastic(final List<Domain> domainsWithElastic, Domain domain) {
        try {
            ElasticConfig elasticConfig = loadElasticConfigSettings(domain.getId());
            if (elasticConfig.isEnabled()) {
                domainsWithElastic.add(domain);
            }
            ElasticConfig oldElasticConfig = elasticConfigMap.put(domain.getId(), elasticConfig);
            if (oldElasticConfig != null && !oldElasticConfig.equals(elasticConfig)) {
                onConfigChanged(domain.getId(), elasticConfig);
            }
        } catch (Exception e) {
            LOG.debug("Exception for domain:{}", domain.getId(), e);
        }
    }

    /**
     * Compares this poll's Elastic domains with the previous list by id. For example, previous
     * [1,2] and current [2,3] give remove [1] and add [3]. If every listener fails on 3, it is
     * dropped from the new list, so domainList becomes [2] and 3 is offered again as new on the
     * next poll.
     */
    private void loadElasticEnabledDomains() {
        LOG.debug("Get Elastic domains");
        List<Domain> domainsWithElastic = getDomainsWithElastic();
        List<Domain> add = new ArrayList<>(domainsWithElastic);
        List<Domain> remove = new ArrayList<>(domainList);

        remove.removeIf(d -> domainsWithElastic.stream().anyMatch(dto -> dto.getId() == d.getId()));
        if (!remove.isEmpty()) {
            onDomainsDeleted(remove);
        }

        add.removeIf(cm -> domainList.stream().anyMatch(dto -> dto.getId() == cm.getId()));
        if (!add.isEmpty()) {
            List<Domain> domainsAdded = onDomainsAdded(add);
            // remove from domainsWithElastic domains which were not successfully added to the domainsAdded
            add.removeIf(cm -> domainsAdded.stream().anyMatch(dto -> dto.getId() == cm.getId()));
            // Dropping failures here makes them count as new again on the next poll.
            domainsWithElastic.removeIf(cm -> add.stream().anyMatch(dto -> dto.getId() == cm.getId()));
        }

        // Swaps the reference; callers that fetched the list earlier keep the old one.
        domainList = domainsWithElastic;
    }

    /**
     * Returns the current list object itself, not a copy.
     */
    public List<Domain> getElasticEnabledDomains(){
        return domainList;
    }

    /**
     * Runs 10 ms after startup and then a fixed delay after each run ends (60000 ms by default),
     * so runs never overlap.
     */
    @Scheduled(initialDelay = 10L, fixedDelayString = "${app.services.search.vccdb.configuration.pollingIntervalMsec:60000}")
    private void loadData() {
        // Skipped once shutdown has begun, so listeners are not started or stopped while the
        // context is closing.
        if (ShutdownEventListener.isContextStopped()) {
            LOG.debug("Do not load data because shutdown has been initiated");
            return;
        }
        LOG.debug("Load data start");
        loadFarmsData();
        loadClusterMembersData(ClusterRole.TEXT_MESSAGING);
        loadElasticEnabledDomains();
        loadDomainApiHosts();
        LOG.debug("Load data finished");
    }

    /**
     * Outside fake mode this returns null for a domain whose config has not been loaded yet.
     */
    public ElasticConfig getElasticConfigSettings(long domainId) {
        LOG.debug("Get Elastic settings for domain[{}]" , domainId);
        if (useFakeDbConfig) {
            return getDefaultElasticConfig();
        }
        return elasticConfigMap.get(domainId);
    }

    /**
     * Returns null for a role never loaded; loadData loads only TEXT_MESSAGING. The returned set
     * is the stored one, also given to listeners.
     */
    public Set<ClusterMember> getClusterMembers(ClusterRole clusterRole) {
        LOG.debug("Get cluster members for serviceKey[{}]", clusterRole);
        return clusterMembersByRole.get(clusterRole);
    }

    /**
     * The domain id is not used, so every domain gets the same property-based config.
     */
    private ElasticConfig loadElasticConfigSettings(long domainId) {
        return getDefaultElasticConfig();
    }

    /**
     * computeIfAbsent creates each domain's list only once. Registering the same listener twice
     * makes it receive each notification twice.
     */
    public void registerDomainChangeListener(long domainId, IDomainConfigChangeListener domainConfigChangeListener) {
        LOG.debug("Domain[{}] register domain change listener[{}]", domainId, domainConfigChangeListener.getClass().getName());
        elasticConfigChangeListenerMap.computeIfAbsent(domainId, v -> new CopyOnWriteArrayList<>());
        elasticConfigChangeListenerMap.get(domainId).add(domainConfigChangeListener);
    }

    /**
     * List.remove drops only the first matching entry.
     */
    public void unregisterDomainChangeListener(long domainId, IDomainConfigChangeListener domainConfigChangeListener) {
        LOG.debug("Domain[{}] unregister domain change listener[{}]", domainId, domainConfigChangeListener.getClass().getName());
        elasticConfigChangeListenerMap.get(domainId).remove(domainConfigChangeListener);
    }

    /**
     * Runs on the polling thread, so a slow listener delays the rest of the poll.
     */
    private void onConfigChanged(long domainId, ElasticConfig newElasticConfig) {
        List<IDomainConfigChangeListener> listeners = elasticConfigChangeListenerMap.get(domainId);
        LOG.debug("Domain[{}] config changed, listeners count: [{}]", domainId, listeners == null ? 0 : listeners.size());
        if (listeners != null) {
            elasticConfigChangeListenerMap.get(domainId).forEach(domainConfigChangeListener -> domainConfigChangeListener.onConfigChange(newElasticConfig));
        }
    }

    public void registerFarmDomainsListener(IFarmDomainsListener farmDomainsListener) {
        LOG.debug("Register farm domain listener[{}]", farmDomainsListener.getClass().getName());
        farmDomainsListenerList.add(farmDomainsListener);
    }

    public void unregisterFarmDomainsListener(IFarmDomainsListener farmDomainsListener) {
        LOG.debug("Unregister farm domain listener[{}]", farmDomainsListener.getClass().getName());
        farmDomainsListenerList.remove(farmDomainsListener);
    }

    /**
     * Gives each domain to each listener in turn. A domain is added to the result once for each
     * listener that succeeds, so it counts as added if at least one listener accepts it. With no
     * listeners registered the result is empty, and every new domain is retried on each poll.
     */
    private List<Domain> onDomainsAdded(List<Domain> domains) {
        LOG.debug("Domains with turned on Elastic count[{}]", domains.size());
        if (LOG.isTraceEnabled()) {
            LOG.debug("Domains with turned on Elastic [{}]", Utils.getStringForSet(domains, Domain::getId));
        }
        List<Domain> domainsAdded = new ArrayList<>();
        domains.forEach(domain -> farmDomainsListenerList.forEach(domainListener -> {
            try {
                domainListener.onDomainAdded(domain);
                domainsAdded.add(domain);
            } catch (Exception e) {
                LOG.error("Exception:", e);
            }
        }));
        LOG.debug("Actual domains added[{}]", Utils.getStringForSet(domainsAdded, Domain::getId));
        return domainsAdded;
    }

    /**
     * There is no try/catch here, so a listener exception escapes loadElasticEnabledDomains before
     * domainList is replaced.
     */
    private void onDomainsDeleted(List<Domain> domains) {
        LOG.debug("Domains with turned off Elastic [{}]", Utils.getStringForSet(domains, Domain::getId));
        farmDomainsListenerList.forEach(domainListener -> domainListener.onDomainsDeleted(domains));
    }

    /**
     * Creates the per-role list on first registration, as registerDomainChangeListener does for
     * domains.
     */
    public void registerFarmClustersListener(ClusterRole clusterRole, IFarmClustersListener farmClustersListener) {
        LOG.debug("Register farm cluster[{}] listener[{}]", clusterRole, farmClustersListener.getClass().getName());
        farmClustersListenerList.computeIfAbsent(clusterRole, v -> new CopyOnWriteArrayList<>());
        farmClustersListenerList.get(clusterRole).add(farmClustersListener);
    }

    public void unregisterFarmClustersListener(ClusterRole clusterRole, IFarmClustersListener farmClustersListener) {
        LOG.debug("Unegister farm cluster[{}] listener[{}]", clusterRole, farmClustersListener.getClass().getName());
        farmClustersListenerList.get(clusterRole).remove(farmClustersListener);
    }

    /**
     * Listeners receive the same Set instance that is then stored in clusterMembersByRole.
     */
    private void onClusterMembersChanged(final ClusterRole clusterRole, final Set<ClusterMember> clusterMembers) {
        List<IFarmClustersListener> listeners = farmClustersListenerList.get(clusterRole);
        LOG.debug("Cluster[{}] has members[{}] changed, listeners count: [{}]", clusterRole, 
                Utils.getStringForSet(clusterMembers, ClusterMember::getName),
                listeners == null ? 0 : listeners.size());
        if (listeners != null) {
            farmClustersListenerList.get(clusterRole).forEach(clusterListener -> clusterListener.onClusterMembersChanged(clusterMembers));
        }
    }

    /**
     * Builds a new config from five properties on each call; a missing property leaves its field
     * null.
     */
    private ElasticConfig getDefaultElasticConfig() {
        String elasticUrl = env.getProperty("app.services.search.elastic.url");
        String elasticIndex = env.getProperty("app.services.search.elastic.index");
        String elasticCluster = env.getProperty("app.services.search.elastic.cluster");
        String elasticUser = env.getProperty("app.services.search.elastic.user");
        String elasticPassword = env.getProperty("app.services.search.elastic.password");

        ElasticConfig elasticConfig = new ElasticConfig();
        elasticConfig.setElasticCluster(elasticCluster);
        elasticConfig.setElasticPassword(elasticPassword);
        elasticConfig.setElasticUrl(elasticUrl);
        elasticConfig.setElasticUser(elasticUser);
        elasticConfig.setElasticIndex(elasticIndex);

        return elasticConfig;
    }

    /**
     * Reads the domainList just replaced by loadElasticEnabledDomains, with the same throttle as
     * the cluster queries. A blank URL leaves any earlier entry for that domain unchanged, and a
     * failure on one domain is logged without stopping the rest.
     */
    private void loadDomainApiHosts() {
        LOG.debug("Load domains [{}] metadata", domainList.size());
        long dbRequestRate = 1000 / Integer.parseInt(env.getProperty("f9coreLib.f9CoreFarmManagerConfig.domainDAORateLimitConfig.invocationsPerSecond", "20"));
        domainList.stream().forEach(domain -> {
            try {
                DomainMetadata domainMetadata = coreFarmManager.getDomainDAO().getDomainActiveDCMetadata(domain.getId());
                if (StringUtils.isNotBlank(domainMetadata.getApiHostUrl())) {
                    domainApiHosts.put(String.valueOf(domain.getId()), domainMetadata.getApiHostUrl());
                }
                Thread.sleep(dbRequestRate);
            } catch (Exception e) {
                LOG.error("Exception", e);
            }
        });
        LOG.debug("Loaded domains metadata [{}]", domainApiHosts.size());
    }

    /**
     * The id must be passed as the decimal string used for the keys, for example "42".
     */
    public String getDomainApiHost(final String domainId) {
        return domainApiHosts.get(domainId);
    }

}
