/*
 * Runs named, injected queries through F9DBAccess and turns the returned rows into interaction
 * records, id mappings, flags and id lists for the search service. Every public method follows the
 * same shape: it builds a DBContext, passes a lambda to f9DBAccess.execute, binds parameters
 * through a map or a single name/value pair, and lets sqlDataEntity.select hand each row to a
 * callback that writes into a local result object or a small mutable holder. Holder defaults (-1,
 * an empty string, false) come back when the query yields no row. For single-value lookups, a
 * later row overwrites an earlier one. Both interaction reads share one row mapper,
 * setInteractionDataFields, which takes a flag for whether the heavy columns are read.
 */
package com.syratec.search.db;

import com.syratec.foundation.db.DBContext;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.db.Query;
import com.syratec.foundation.db.RowData;
import com.syratec.search.mappers.InteractionDataProcessor;
import com.syratec.search.model.db.AuthorInfo;
import com.syratec.search.model.db.DispositionInfo;
import com.syratec.search.model.db.InteractionData;
import com.syratec.search.model.db.InteractionReply2Email;
import com.syratec.search.model.db.InteractionTags;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <h4>Database provider</h4>
 * <p>
 * Control interaction with Database
 * </p>
 *
 */
@Component
public class DatabaseProvider {

    /**
     * Parameter and column names reused by several queries. Each value must match the placeholder
     * or column name inside the injected Query, so changing one breaks every query that binds or
     * reads that name.
     */
    private static final String MEDIA_TYPE = "mediaType";
    private static final String DISPOSITION_ID = "dispositionId";
    private static final Logger LOG = LoggerFactory.getLogger(DatabaseProvider.class);
    private static final String PERSON_ID = "personId";
    private static final String DOMAIN_ID = "domainId";
    private static final String FULL_DATA = "fullData";
    private static final String TENANT_ID = "tenantId";

    /**
     * Every query in this class goes through this object: each public method hands it a DBContext
     * and a callback, and returns the callback's result unchanged.
     */
    @Autowired
    private F9DBAccess f9DBAccess;

    /**
     * Used only by getInteractionReplyById, to derive the sanitized copy of a reply's text.
     */
    @Autowired
    private InteractionDataProcessor interactionDataProcessor;

    @Resource
    private Query getInteractionData;
    @Resource
    private Query getInteractionPartialData;
    @Resource
    private Query getTenantFromDomainIdQuery;
    @Resource
    private Query getDomainFromTenantIdQuery;
    @Resource
    private Query getProfileFromCampaignIdQuery;
    @Resource
    private Query getInteractionRepliesData;
    @Resource
    private Query getGroupFromSkillIdQuery;
    @Resource
    private Query getCampaignFromProfileIdQuery;
    @Resource
    private Query getSkillFromGroupIdQuery;
    @Resource
    private Query getVccUserIdFromSccUserIdQuery;
    @Resource
    private Query getAccountEmailEnabledFlag;
    @Resource
    private Query getVccAuthorIdFromSccPersonIdQuery;
    @Resource
    private Query getAuthorInfo;
    @Resource
    private Query getSocialItemTags;
    @Resource
    private Query getDispositionInfo;
    @Resource
    private Query getUnifiedDispositionInfo;
    @Resource
    private Query getPersonIdFromVccAuthorId;
    @Resource
    private Query getInteractionsForSccPerson;

    /**
     * Get full interaction data
     *
     * @param tenantId      Tenant id
     * @param interactionId Interaction ID
     * @param mediaType     Media type
     * @return Interaction data
     */
    @SuppressWarnings("unchecked")
    public InteractionData getInteractionData(final long tenantId, final String interactionId, final long mediaType) {
        // The context is built from -1L and the tenant id. The lambda creates a fresh
        // InteractionData on each call, so when no row matches, the caller still gets a non-null
        // object whose fields keep their defaults, and the getId call in the log line below still
        // has an object to work on.
        InteractionData interactionDataDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            InteractionData interaction = new InteractionData();
                            // Only interactionId and mediaType are bound as query parameters;
                            // tenantId reaches the database only through the context, not through
                            // this map.
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put("interactionId", interactionId);
                            paramValues.put(MEDIA_TYPE, mediaType);
                            // Passing true makes the mapper also read title and fullData, so the
                            // getInteractionData query must return those two columns alongside the
                            // common ones.
                            sqlDataEntity.select(getInteractionData, paramValues,
                                    data -> setInteractionDataFields(interaction, data, true));
                            return interaction;
                        });
        // The length of fullData is logged instead of its text. When fullData is null the string
        // "-1" is logged, so a logged 0 means a body that is present but empty.
        LOG.debug("Got interaction from DB interactionId:[{}], read interactionId:[{}], fullData length:[{}]",
                interactionId, interactionDataDb.getId(),
                interactionDataDb.getFullData() != null ? interactionDataDb.getFullData().length() : "-1");
        return interactionDataDb;
    }

    /**
     * Get interaction partial data (no title and no full data)
     *
     * @param tenantId      Tenant id
     * @param interactionId Interaction ID
     * @param mediaType     Media type
     * @return Interaction data
     */
    @SuppressWarnings("unchecked")
    public InteractionData getInteractionPartialData(final long tenantId, final String interactionId, final long mediaType) {
        // Same flow as getInteractionData, but it uses the partial query and passes isFullData
        // false. Title and fullData are never set here, so the partial query need not return those
        // columns.
        InteractionData interactionDataDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            InteractionData interaction = new InteractionData();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put("interactionId", interactionId);
                            paramValues.put(MEDIA_TYPE, mediaType);
                            sqlDataEntity.select(getInteractionPartialData, paramValues,
                                    data -> setInteractionDataFields(interaction, data, false));
                            return interaction;
                        });
        // setFullData is never called on this path, so this line reports whatever fullData
        // InteractionData starts with, not anything read from the database.
        LOG.debug("Got interaction from DB interactionId:[{}], read interactionId:[{}], fullData length:[{}]",
                interactionId, interactionDataDb.getId(),
                interactionDataDb.getFullData() != null ? interactionDataDb.getFullData().length() : "-1");
        return interactionDataDb;
    }

    /**
     * Copies one result row into the caller's InteractionData by plain assignment, so a second row
     * for the same query overwrites the fields of the first. The isFullData flag decides whether
     * the two heavy columns are read, which lets one mapper serve both the full and the partial
     * query.
     */
    private void setInteractionDataFields(final InteractionData interaction, RowData data, boolean isFullData) {
        interaction.setId(data.getString("id"));
        interaction.setProfileId(data.getLong("profileId"));
        interaction.setTenantId(data.getLong(TENANT_ID));
        interaction.setPersonId(data.getString(PERSON_ID));
        interaction.setStartTime(data.getLong("startTime"));
        interaction.setDatePublished(data.getString("datePublished"));
        interaction.setMediatype(data.getLong("mediatype"));
        interaction.setWorkedByid(data.getLong("workedByid"));
        interaction.setGroupId(data.getLong("groupId"));
        interaction.setTopicName(data.getString("topicName"));
        interaction.setDispositionId(data.getLong(DISPOSITION_ID));
        interaction.setParkStatusInfo(data.getString("parkStatusInfo"));
        // The two disposition columns are read inside a try. Any exception is caught, logged at
        // info level, and mapping continues with those fields left at their defaults. If
        // dispositionIdExt is read but is_unified_disposition fails, the extended id is kept and
        // only the flag stays unset.
        try {
            interaction.setDispositionIdExt(data.getLong("dispositionIdExt"));
            interaction.setIsUnifiedDisposition(data.getByte("is_unified_disposition"));
        } catch (Exception ex) {
            LOG.info("Diposition is not unified");
        }
        // This runs after the disposition block, so a failure there never stops title and fullData
        // from being read.
        if (isFullData) {
            interaction.setTitle(data.getString("title"));
            interaction.setFullData(data.getString(FULL_DATA));
        }
    }

    /**
     * Get tenant ID from five9 domain ID
     *
     * @param domainId Domain id
     * @return Tenant Id
     */
    @SuppressWarnings("unchecked")
    public long getTenantFromDomainIdInDb(final long domainId) {
        // Runs in a context made with no arguments, unlike the tenant-scoped lookups. It returns
        // -1 when no row matches; for example, an unknown domainId yields -1, so callers must
        // treat -1 as not found.
        long tenantIdDb =
                f9DBAccess.execute(new DBContext(),
                        (sqlDataEntity) -> {
                            // A lambda cannot assign to a captured local variable, so the row
                            // callback writes into this mutable holder and the lambda returns its
                            // id afterwards.
                            EntityLong tenant = new EntityLong();
                            // The single-parameter form of select binds DOMAIN_ID directly, so no
                            // map is built.
                            sqlDataEntity.select(getTenantFromDomainIdQuery, DOMAIN_ID, domainId,
                                    data -> tenant.id = data.getLong("id"));
                            return tenant.id;
                        });
        LOG.debug("Got tenant from DB:[{}]", tenantIdDb);
        return tenantIdDb;
    }

    /**
     * Get five9 domain ID from tenant ID
     *
     * @param tenantId tenant id
     * @return Domain Id
     */
    @SuppressWarnings("unchecked")
    public long getDomainFromTenantIdInDb(final long tenantId) {
        // Mirrors getTenantFromDomainIdInDb in the other direction, with the same argument-free
        // context and single name/value binding; it returns -1 when the tenant has no row.
        long domainIdDb =
                f9DBAccess.execute(new DBContext(),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            sqlDataEntity.select(getDomainFromTenantIdQuery, TENANT_ID, tenantId,
                                    data -> entity.id = data.getLong("five9domainid"));
                            return entity.id;
                        });
        LOG.debug("Got domain from DB:[{}]", domainIdDb);
        return domainIdDb;
    }

    /**
     * Check if email media is enabled for account
     *
     * @param domainId Domain id
     * @return Is email allowed flag
     */
    @SuppressWarnings("unchecked")
    public boolean isEmailEnabled(final long domainId) {
        // Returns false both when the account flag is false and when the domain has no row,
        // because EntityBoolean starts at false. A missing domain therefore looks exactly like a
        // disabled one.
        boolean emailEnabled =
                f9DBAccess.execute(new DBContext(),
                        (sqlDataEntity) -> {
                            EntityBoolean entity = new EntityBoolean();
                            // The flag is read with getBoolean, so the query's emailEnabled column
                            // must be readable as a boolean.
                            sqlDataEntity.select(getAccountEmailEnabledFlag, DOMAIN_ID, domainId,
                                    data -> entity.value = data.getBoolean("emailEnabled"));
                            return entity.value;
                        });
        LOG.trace("Domain[{}] email enabled[{}]", domainId, emailEnabled);
        return emailEnabled;
    }

    /**
     * Get profile ID from campaign ID
     *
     * @param tenantId   Tenant id
     * @param campaignId Campaign id
     * @return Profile Id
     */
    @SuppressWarnings("unchecked")
    public long getProfileFromCampaignIdInDb(final long tenantId, final long campaignId) {
        // Binds tenantId and campaignId through a map because the query needs two named
        // parameters. A campaign with no matching row yields -1.
        long profileIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("campaignId", campaignId);
                            sqlDataEntity.select(getProfileFromCampaignIdQuery, paramValues,
                                    data -> entity.id = data.getLong("id"));
                            return entity.id;
                        });
        LOG.trace("Got profile from DB:[{}]", profileIdDb);
        return profileIdDb;
    }

    /**
     * Get VCC user ID from SCC user Id
     *
     * @param tenantId  Tenant id
     * @param sccUserId SCC user id
     * @return VCC user id
     */
    @SuppressWarnings("unchecked")
    public long getVccUserIdFromSccUserIdInDb(final long tenantId, final long sccUserId) {
        // A tenant-scoped translation from one user id space to the other, using the same
        // two-parameter map pattern; the result is -1 when no mapping row exists.
        long vccUserIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("sccUserId", sccUserId);
                            // The result column five9userid is read as a long.
                            sqlDataEntity.select(getVccUserIdFromSccUserIdQuery, paramValues,
                                    data -> entity.id = data.getLong("five9userid"));
                            return entity.id;
                        });
        LOG.trace("Got vccUserId from DB:[{}]", vccUserIdDb);
        return vccUserIdDb;
    }

    /**
     * Get group id from skill id
     *
     * @param tenantId Tenant id
     * @param skillId  Skill id
     * @return Group id
     */
    @SuppressWarnings("unchecked")
    public long getGroupFromSkillIdInDb(final long tenantId, final long skillId) {
        // Same two-parameter pattern as the profile lookup, reading column id; -1 means the skill
        // has no group row for this tenant.
        long groupIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("skillId", skillId);
                            sqlDataEntity.select(getGroupFromSkillIdQuery, paramValues,
                                    data -> entity.id = data.getLong("id"));
                            return entity.id;

                        });
        LOG.trace("Got group from DB:[{}]", groupIdDb);
        return groupIdDb;
    }

    /**
     * Get skill from group id
     *
     * @param tenantId Tenant id
     * @param groupId  Group id
     * @return Skill id
     */
    @SuppressWarnings("unchecked")
    public long getSkillFromGroupIdInDb(final long tenantId, final long groupId) {
        // The inverse of getGroupFromSkillIdInDb, reading its answer from a different column than
        // the group lookup does; -1 when no row matches.
        long skillIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("groupId", groupId);
                            sqlDataEntity.select(getSkillFromGroupIdQuery, paramValues,
                                    data -> entity.id = data.getLong("five9id"));
                            return entity.id;
                        });
        LOG.trace("Got skill from DB:[{}]", skillIdDb);
        return skillIdDb;
    }

    /**
     * Get campaign from profile id
     *
     * @param tenantId  Tenant id
     * @param profileId Campaign profile id
     * @return Campaign id
     */
    @SuppressWarnings("unchecked")
    public long getCampaignFromProfileIdInDb(final long tenantId, final long profileId) {
        // Binds tenantId and profileId and returns the single column read by the callback as the
        // campaign id; -1 when no row matches for this tenant and profile.
        long campaignIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityLong entity = new EntityLong();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("profileId", profileId);
                            sqlDataEntity.select(getCampaignFromProfileIdQuery, paramValues,
                                    data -> entity.id = data.getLong("five9ProfileId"));
                            return entity.id;
                        });
        LOG.trace("Got campaign from DB:[{}]", campaignIdDb);
        return campaignIdDb;
    }

    /**
     * Get interaction reply to email by its id
     */
    @SuppressWarnings("unchecked")
    public InteractionReply2Email getInteractionReplyById(final long tenantId, final String replyId) {
        // replyId is bound under the interactionId parameter name, so the replies query looks the
        // reply up by that name. With no matching row, every field of the returned object keeps
        // its default, including parentId, which the trace log below prints.
        InteractionReply2Email interactionDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            InteractionReply2Email interaction = new InteractionReply2Email();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("interactionId", replyId);
                            sqlDataEntity.select(getInteractionRepliesData, paramValues,
                                    data -> {
                                        interaction.setReplyAttachments(data.getString("attachments"));
                                        interaction.setReplyBCCEmails(data.getString("bccAddresses"));
                                        interaction.setReplyCCEmails(data.getString("ccAddresses"));
                                        interaction.setReplyText(data.getString("replyText"));
                                        interaction.setReplyTitle(data.getString("title"));
                                        interaction.setReplyToEmails(data.getString("toAddresses"));
                                        interaction.setParentId(data.getString("parentId"));
                                        // The reply id comes from the argument, not the row, and
                                        // it is set only when a row arrives, so an empty result
                                        // leaves it unset.
                                        interaction.setReplyTextId(replyId);
                                        // replyText is read a second time so the processor gets
                                        // the raw text while the stored replyText stays as read;
                                        // both fields come from the same column.
                                        interaction.setSanitizedReplyText(interactionDataProcessor.sanitizeReplyText(data.getString("replyText")));
                                    });
                            return interaction;
                        });
        LOG.trace("Got reply 2 email[{}] from DB for parent:[{}]", replyId, interactionDb.getParentId());
        return interactionDb;
    }

    /**
     * Get vcc author id from SCC person id
     *
     * @param tenantId    Tenant id
     * @param domainId    Domain id
     * @param sccPersonId Person id
     * @return Vcc author id
     */
    @SuppressWarnings("unchecked")
    public String getVccAuthorIdFromSccPersonIdInDb(final long tenantId, final long domainId, final String sccPersonId) {
        // Although a tenant context is used, the query is bound by domainId and personId. A person
        // with no match returns the empty string from EntityString, not null, so callers should
        // test for emptiness rather than null.
        String vccAuthorIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            EntityString entity = new EntityString();
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(DOMAIN_ID, domainId);
                            paramValues.put(PERSON_ID, sccPersonId);
                            sqlDataEntity.select(getVccAuthorIdFromSccPersonIdQuery, paramValues,
                                    data -> entity.id = data.getString("five9Id"));
                            return entity.id;
                        });
        LOG.trace("Got vccAuthorId from DB:[{}]", vccAuthorIdDb);
        return vccAuthorIdDb;
    }

    /**
     * Get author info by person id
     *
     * @param tenantId Tenant id
     * @param personId Person id
     * @return Author info
     */
    @SuppressWarnings("unchecked")
    public AuthorInfo getAuthorInfoInDb(final long tenantId, final String personId) {
        // Binds tenantId and personId and fills a fresh AuthorInfo from the row. If no row
        // matches, the object is still returned, with email and names left at their defaults.
        AuthorInfo authorInfoDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put(PERSON_ID, personId);
                            AuthorInfo authorInfo = new AuthorInfo();
                            sqlDataEntity.select(getAuthorInfo, paramValues,
                                    data -> {
                                        authorInfo.setEmail(data.getString("email"));
                                        authorInfo.setFirstName(data.getString("firstName"));
                                        authorInfo.setLastName(data.getString("lastName"));
                                    });
                            return authorInfo;
                        });
        // Only the person id is logged, so email and names never reach the trace log.
        LOG.trace("Got AuthInfo from DB for personId:[{}]", personId);
        return authorInfoDb;

    }

    /**
     * Get interaction tags by itemId
     *
     * @param tenantId Tenant id
     * @param itemId   Item id
     * @return Interaction tags
     */
    @SuppressWarnings("unchecked")
    public InteractionTags getInteractionTagsInDb(final long tenantId, final String itemId) {
        // Returns a new InteractionTags even when the item has no tag row, so the absence of tags
        // shows only as fields at their default values.
        InteractionTags interactionTagsDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put("itemId", itemId);
                            InteractionTags interactionTags = new InteractionTags();
                            sqlDataEntity.select(getSocialItemTags, paramValues,
                                    data -> {
                                        // getObject is checked first for these two columns, so a
                                        // NULL column leaves the field at its default instead of
                                        // being read as a byte.
                                        if (data.getObject("manualSpam") != null) {
                                            interactionTags.setManualSpam(data.getByte("manualSpam"));
                                        }
                                        if (data.getObject("manualSentiment") != null) {
                                            interactionTags.setManualSentiment(data.getByte("manualSentiment"));
                                        }
                                        // The two scores are read without a NULL check, so a NULL
                                        // score is stored as whatever getFloat returns for it.
                                        interactionTags.setSpamScore(data.getFloat("spamScore"));
                                        interactionTags.setSentimentScore(data.getFloat("sentimentScore"));
                                    }
                            );
                            return interactionTags;
                        });
        LOG.trace("Got interactionTagsDb from DB:[{}]", interactionTagsDb);
        return interactionTagsDb;

    }

    /**
     * Get disposition info with disposition id
     *
     * @param tenantId      Tenant id
     * @param dispositionId Disposition id
     * @return Disposition info
     */
    @SuppressWarnings("unchecked")
    public DispositionInfo getDispositionInfoInDb(final long tenantId, final long dispositionId) {
        // Maps only the isClose column; a disposition with no row returns a DispositionInfo whose
        // close value is its default.
        DispositionInfo dispositionInfoDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put(DISPOSITION_ID, dispositionId);
                            DispositionInfo dispositionInfo = new DispositionInfo();
                            sqlDataEntity.select(getDispositionInfo, paramValues,
                                    data -> dispositionInfo.setClose(data.getInt("isClose")));
                            return dispositionInfo;
                        });
        LOG.trace("Got dispositionInfoDb from DB:[{}]", dispositionInfoDb);
        return dispositionInfoDb;
    }

    /**
     * Get unified disposition flags with disposition id
     *
     * @param domainId      Domain Id
     * @param dispositionId Disposition id
     * @return Disposition flags
     */
    @SuppressWarnings("unchecked")
    public long getUnifiedDispositionFlagsInDb(final long domainId, final long dispositionId) {
        // Uses a context built from domainId alone and binds only dispositionId, unlike the
        // tenant-scoped lookups. The raw flags value is returned unparsed, and it is -1 when the
        // disposition has no row.
        long flagsDb =
                f9DBAccess.execute(new DBContext(domainId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(DISPOSITION_ID, dispositionId);
                            EntityLong flags = new EntityLong();
                            sqlDataEntity.select(getUnifiedDispositionInfo, paramValues,
                                    data -> flags.id = data.getLong("flags"));
                            return flags.id;
                        });
        LOG.trace("Got unifiedDispositionInfoDb from DB:[{}]", flagsDb);
        return flagsDb;
    }

    /**
     * Get interactions for person id
     *
     * @param tenantId  Tenant id
     * @param personId  Person id
     * @param start     Start
     * @param limit     Limit
     * @param mediaType Media type
     * @return List of interaction ids
     */
    @SuppressWarnings("unchecked")
    public List<String> getInteractionsForPersonId(final long tenantId, final String personId, final int start, final int limit, final long mediaType) {
        // start and limit go into the parameter map unchanged, so paging depends entirely on how
        // the getInteractionsForSccPerson query uses them; for example, start 20 and limit 10 are
        // bound as 20 and 10.
        List<String> intercationsDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(TENANT_ID, tenantId);
                            paramValues.put(PERSON_ID, personId);
                            paramValues.put(MEDIA_TYPE, mediaType);
                            paramValues.put("start", start);
                            paramValues.put("limit", limit);
                            // Each row appends its id in the order the query returns, so unlike
                            // the single-value lookups this collects every row. No rows gives an
                            // empty list, not null, so the size() call in the trace log below has
                            // a list to measure.
                            List<String> interactions = new LinkedList<>();
                            sqlDataEntity.select(getInteractionsForSccPerson, paramValues,
                                    data -> interactions.add(data.getString("id")));
                            return interactions;
                        });
        LOG.trace("Got getInteractionsForPersonId from DB:[{}]", intercationsDb.size());
        return intercationsDb;
    }

    /**
     * Get PersonId from vcc author id
     *
     * @param tenantId Tenant id
     * @param domainId Domain id
     * @param authorId Author id
     * @return Person id
     */
    @SuppressWarnings("unchecked")
    public String getPersonIdFromVccAuthorIdInDb(final long tenantId, final long domainId, final String authorId) {
        // The reverse of getVccAuthorIdFromSccPersonIdInDb: it binds domainId and authorId and
        // reads the personId column. The empty string comes back when no row matches.
        String personIdDb =
                f9DBAccess.execute(new DBContext(-1L, tenantId),
                        (sqlDataEntity) -> {
                            Map<String, Object> paramValues = new HashMap<>();
                            paramValues.put(DOMAIN_ID, domainId);
                            paramValues.put("authorId", authorId);
                            EntityString personId = new EntityString();
                            sqlDataEntity.select(getPersonIdFromVccAuthorId, paramValues,
                                    data -> personId.id = data.getString(PERSON_ID));
                            return personId.id;
                        });
        LOG.trace("Got getPersonIdFromVccAuthorIdInDb from DB:[{}]", personIdDb);
        return personIdDb;
    }


    //DTO for getting Db results
    private static final class EntityLong {
        /**
         * -1 is the not-found value returned by every long lookup in this class when its query
         * yields no row.
         */
        private long id = -1L;
    }

    private static final class EntityString {
        /**
         * The two String lookups return this empty string, not null, when no row matches.
         */
        private String id = "";
    }

    private static final class EntityBoolean {
        /**
         * false doubles as the not-found result of isEmailEnabled.
         */
        private boolean value = false;
    }

}
