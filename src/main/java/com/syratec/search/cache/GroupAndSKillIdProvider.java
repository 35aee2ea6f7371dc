/*
 * Resolves a skill id to its group id and a group id to its skill id within one tenant, using a
 * single Guava cache of up to 10000 entries that expire 10 minutes after they are written. Keys
 * are "T_<tenant>:S_<skill>", whose value is the group, and "T_<tenant>:G_<group>", whose value is
 * the skill. On a miss, GroupAndSKillCacheLoader parses the key, asks DatabaseProvider for the
 * other id, and writes both directions so the reverse lookup can be answered from the cache.
 */
package com.syratec.search.cache;

import com.syratec.search.db.DatabaseProvider;
import com.syratec.search.exceptions.InvalidGroupException;
import com.syratec.search.exceptions.InvalidSkillException;
import com.syratec.search.exceptions.InvalidTenantException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class GroupAndSKillIdProvider {
    private static final Logger LOG = LoggerFactory.getLogger(GroupAndSKillIdProvider.class);

    private static final int CACHE_TIMEOUT_MIN = 10;
    private static final int CACHE_SIZE = 10000;
    private static final String TENANT_KEY_TEMPLATE = "T_";
    private static final String SKILL_KEY_TEMPLATE = "S_";
    private static final String GROUP_KEY_TEMPLATE = "G_";

    /**
     * The tenant part accepts only unsigned digits, while the skill or group part may be negative;
     * "T_3:S_-1" parses, but "T_-3:S_1" matches neither pattern.
     */
    private static final String SKILL_VALUE_FROM_TEMPLATE = "T_(\\d+):S_(\\-?\\d+)";
    private static final String GROUP_VALUE_FROM_TEMPLATE = "T_(\\d+):G_(\\-?\\d+)";
    private static final Pattern SKILL_PATTERN = Pattern.compile(SKILL_VALUE_FROM_TEMPLATE);
    private static final Pattern GROUP_PATTERN = Pattern.compile(GROUP_VALUE_FROM_TEMPLATE);

    @Autowired
    DatabaseProvider databaseProvider;

    final LoadingCache<String, Long> cache = CacheBuilder.newBuilder().maximumSize(CACHE_SIZE)
        .expireAfterWrite(CACHE_TIMEOUT_MIN, TimeUnit.MINUTES).build(new GroupAndSKillCacheLoader());

    /**
     * Returns the group for a skill. Loader failures, such as an invalid skill, group or tenant,
     * surface wrapped in ExecutionException.
     */
    public long getGroupBySkillId(final long tenantId, final long skillId) throws ExecutionException {
        return cache.get(keySkillGenerator(tenantId, skillId));
    }

    public long getSkillByGroupId(final long tenantId, final long groupId) throws ExecutionException {
        return cache.get(keyGroupGenerator(tenantId, groupId));
    }

    /**
     * Tenant 2 and skill 40 give "T_2:S_40", the form SKILL_PATTERN reads back.
     */
    private String keySkillGenerator(final long tenantId, final long skillId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TENANT_KEY_TEMPLATE).append(tenantId).append(":").append(SKILL_KEY_TEMPLATE).append(skillId);
        return sb.toString();
    }

    private String keyGroupGenerator(final long tenantId, final long groupId) {
        StringBuilder sb = new StringBuilder();
        sb.append(TENANT_KEY_TEMPLATE).append(tenantId).append(":").append(GROUP_KEY_TEMPLATE).append(groupId);
        return sb.toString();

    }

    private final class GroupAndSKillCacheLoader extends CacheLoader<String, Long> {

        @Override
        public Long load(String key) throws InvalidGroupException, InvalidSkillException, InvalidTenantException {
            // The group form is tested first. The two patterns differ only in the letter after the
            // colon, so a key matches at most one of them.
            Matcher groupMatcher = GROUP_PATTERN.matcher(key);
            if (groupMatcher.find()) {
                long tenantId = Long.parseLong(groupMatcher.group(1));
                long groupId = Long.parseLong(groupMatcher.group(2));
                long skillId = getSkillFromGroupId(tenantId, groupId);
                // Storing the skill-to-group pair as well means a later
                // getGroupBySkillId(tenantId, skillId) for the same tenant hits the cache.
                cache.put(keyGroupGenerator(tenantId, groupId), skillId);
                cache.put(keySkillGenerator(tenantId, skillId), groupId);
                return skillId;
            } else {
                Matcher skillMatcher = SKILL_PATTERN.matcher(key);
                if (skillMatcher.find()) {
                    long tenantId = Long.parseLong(skillMatcher.group(1));
                    long skillId = Long.parseLong(skillMatcher.group(2));
                    long groupId = getGroupFromSkillId(tenantId, skillId);
                    cache.put(keySkillGenerator(tenantId, skillId), groupId);
                    cache.put(keyGroupGenerator(tenantId, groupId), skillId);
                    return groupId;
                } else {
                    // This is reached when the tenant id in the key is negative, because TENANT
                    // digits must be unsigned; the exception type does not distinguish this from
                    // other malformed keys.
                    throw new InvalidTenantException("Could not find group and skill ids for key:" + key);
                }
            }
        }

        private long getGroupFromSkillId(final long tenantId, final long skillId) throws InvalidSkillException {
            long groupId = databaseProvider.getGroupFromSkillIdInDb(tenantId, skillId);
            // Any group id of 0 or below is treated as missing. The load throws, so no entry is
            // stored and the next call retries the database.
            if (groupId <= 0) {
                String message =
                    String.format("Cannot get groupId for skillId[%s] tenantId[%s]", skillId, tenantId);
                throw new InvalidSkillException(message);
            }

            LOG.debug("skillId[{}] was not cached. Cache it to groupId[{}]", skillId, groupId);

            return groupId;
        }

        private long getSkillFromGroupId(final long tenantId, final long groupId) throws InvalidGroupException {
            LOG.debug("Get skillId for groupId[{}] tenantId[{}]", groupId, tenantId);
            long skillId = databaseProvider.getSkillFromGroupIdInDb(tenantId, groupId);
            // A skill id of 0 or below is treated as missing in the same way, and is reported as
            // an invalid group.
            if (skillId <= 0) {
                String message =
                    String.format("Cannot get skillId[%s] for groupIdId[%s]", skillId, groupId);
                throw new InvalidGroupException(message);
            }

            LOG.debug("groupId[{}] was not cached. Cache it skillId[{}]", groupId, skillId);

            return skillId;
        }
    }
}
