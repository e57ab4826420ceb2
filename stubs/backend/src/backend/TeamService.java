/*
 * Holds teams in memory, built once in the constructor from the seed's users (for nicknames) and
 * teams, then serves seven team routes registered on the backend. Each handler is synchronized, so
 * they read and change the shared team map one at a time. Routes that name a teamId go through
 * ownTeam, which gives 404 for an unknown team and 403 for another owner's team. Invite counts are
 * recomputed on each call from member join times against the start of today, yesterday and this
 * month in the system time zone. Lists are sliced into pages with a 1-based pageNumber and a
 * default pageSize of 25.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The backend stand-in's teams. An owner's teams each have an invite code; the people who
 * registered with a team's code are its members, each stored with the time of that invite, so
 * the invite counts (in all, today, yesterday, this month) are counted from those times. One team
 * per owner is the default. Seed: "teams" in seed.json, each team either listed (its members by
 * uid with days since joining and minutes since last online) or, with "count", that many teams
 * generated from one entry; "generatedMembers" adds that many registered members to a team.
 */
final class TeamService {
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final DateTimeFormatter JOIN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final class Member {
        String userUid;
        String nickname;
        long joinTime;
        Long latestOfflineTime;
    }

    private static final class Team {
        String teamId;
        String teamName;
        String ownerUid;
        String inviteCode;
        int isDefaultTeam;
        long createTime;
        final List<Member> members = new ArrayList<>();
    }

    private final BackendServer backend;
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    TeamService(BackendServer backend, JsonObject seed) {
        this.backend = backend;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            nicknames.put(user.getAsJsonObject().get("uid").getAsString(), user.getAsJsonObject().get("nickname").getAsString());
        }
        long now = System.currentTimeMillis();
        JsonArray seedTeams = seed.has("teams") ? seed.getAsJsonArray("teams") : new JsonArray();
        for (JsonElement element : seedTeams) {
            JsonObject entry = element.getAsJsonObject();
            int count = entry.has("count") ? entry.get("count").getAsInt() : 0;
            for (int n = count == 0 ? 0 : 1; n <= count; n++) {
                String name = entry.get("teamName").getAsString() + (count == 0 ? "" : " " + n);
                Team team = newTeam(entry.get("ownerUid").getAsString(), name, now - (teams.size() + 1) * DAY);
                if (count == 0) {
                    team.teamId = entry.get("teamId").getAsString();
                    team.inviteCode = entry.get("inviteCode").getAsString();
                    team.isDefaultTeam = entry.has("isDefaultTeam") ? entry.get("isDefaultTeam").getAsInt() : 0;
                    for (JsonElement m : entry.has("members") ? entry.getAsJsonArray("members") : new JsonArray()) {
                        JsonObject seedMember = m.getAsJsonObject();
                        Member member = new Member();
                        member.userUid = seedMember.get("uid").getAsString();
                        member.nickname = nicknames.get(member.userUid);
                        member.joinTime = now - seedMember.get("joinedDaysAgo").getAsInt() * DAY;
                        member.latestOfflineTime = !seedMember.has("offlineMinutesAgo") ? null
                                : seedMember.get("offlineMinutesAgo").getAsInt() == 0 ? 0L : now - seedMember.get("offlineMinutesAgo").getAsInt() * MINUTE;
                        team.members.add(member);
                    }
                }
                int generated = entry.has("generatedMembers") ? entry.get("generatedMembers").getAsInt() : 0;
                for (int i = 1; i <= generated; i++) {
                    Member member = new Member();
                    member.userUid = team.teamId + "-m" + i;
                    member.nickname = name + " member " + i;
                    member.joinTime = now - (2 + i) * DAY;
                    member.latestOfflineTime = i % 5 == 0 ? 0L : now - (long) i * i * 20 * MINUTE;
                    team.members.add(member);
                }
                teams.put(team.teamId, team);
            }
        }
        backend.route("team/homeInfo", this::homeInfo);
        backend.route("team/list", this::list);
        backend.route("team/info", this::info);
        backend.route("team/create", this::create);
        backend.route("team/update", this::update);
        backend.route("team/memberList", this::memberList);
        backend.route("team/kickMember", this::kickMember);
    }

    private Team newTeam(String ownerUid, String name, long createTime) {
        Team team = new Team();
        team.teamId = "team" + nextId++;
        team.teamName = name;
        team.ownerUid = ownerUid;
        team.createTime = createTime;
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            team.inviteCode = code.toString();
        } while (teams.values().stream().anyMatch(t -> t.inviteCode.equals(team.inviteCode)));
        return team;
    }

    /** A team of the caller's, else 404 / 403. */
    private Team ownTeam(BackendServer.Request request) throws BackendServer.ApiError {
        Team team = teams.get(request.required("teamId"));
        if (team == null) {
            throw new BackendServer.ApiError(404, "no such team");
        }
        if (!team.ownerUid.equals(request.uid)) {
            throw new BackendServer.ApiError(403, "not your team");
        }
        return team;
    }

    /** A TeamInfoModel over the given teams' invites. */
    private Map<String, Object> model(List<Team> owned, Team team) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        long todayStart = today.atStartOfDay(zone).toInstant().toEpochMilli();
        long yesterdayStart = today.minusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        long monthStart = today.withDayOfMonth(1).atStartOfDay(zone).toInstant().toEpochMilli();
        int total = 0, todayNum = 0, yesterdayNum = 0, monthNum = 0;
        for (Team t : owned) {
            for (Member member : t.members) {
                total++;
                todayNum += member.joinTime >= todayStart ? 1 : 0;
                yesterdayNum += member.joinTime >= yesterdayStart && member.joinTime < todayStart ? 1 : 0;
                monthNum += member.joinTime >= monthStart ? 1 : 0;
            }
        }
        Map<String, Object> model = new LinkedHashMap<>();
        if (team != null) {
            model.put("teamId", team.teamId);
            model.put("teamName", team.teamName);
            model.put("inviteCode", team.inviteCode);
            model.put("registerHtml", backend.url() + "register");
            model.put("isDefaultTeam", team.isDefaultTeam);
        }
        model.put("totalInviteNum", total);
        model.put("todayInviteNum", todayNum);
        model.put("yesterdayInviteNum", yesterdayNum);
        model.put("mouthInviteCount", monthNum);
        return model;
    }

    /** The caller's teams: the default first, then the newest first. */
    private List<Team> teamsOf(String uid) {
        List<Team> owned = new ArrayList<>();
        for (Team team : teams.values()) {
            if (team.ownerUid.equals(uid)) {
                owned.add(team);
            }
        }
        owned.sort(Comparator.comparingInt((Team t) -> -t.isDefaultTeam).thenComparingLong(t -> -t.createTime));
        return owned;
    }

    private static <T> Map<String, Object> page(List<T> all, BackendServer.Request request) {
        int pageSize = Math.max(1, request.num("pageSize", 25));
        int from = Math.min(all.size(), Math.max(0, request.num("pageNumber", 1) - 1) * pageSize);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("records", new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize))));
        result.put("total", all.size());
        return result;
    }

    private synchronized Object homeInfo(BackendServer.Request request) throws BackendServer.ApiError {
        return model(teamsOf(request.required("userUid")), null);
    }

    private synchronized Object list(BackendServer.Request request) {
        List<Map<String, Object>> models = new ArrayList<>();
        for (Team team : teamsOf(request.uid)) {
            models.add(model(List.of(team), team));
        }
        return page(models, request);
    }

    private synchronized Object info(BackendServer.Request request) throws BackendServer.ApiError {
        Team team = ownTeam(request);
        return model(List.of(team), team);
    }

    private synchronized Object create(BackendServer.Request request) throws BackendServer.ApiError {
        if (request.uid == null) {
            throw new BackendServer.ApiError(401, "not signed in");
        }
        Team team = newTeam(request.uid, request.required("teamName"), System.currentTimeMillis());
        team.isDefaultTeam = teamsOf(request.uid).isEmpty() ? 1 : 0;
        teams.put(team.teamId, team);
        return model(List.of(team), team);
    }

    /** Renames the team, or (isDefaultTeam "1") makes it the owner's only default team. */
    private synchronized Object update(BackendServer.Request request) throws BackendServer.ApiError {
        Team team = ownTeam(request);
        if (request.str("teamName") != null) {
            team.teamName = request.required("teamName");
        }
        if ("1".equals(request.str("isDefaultTeam"))) {
            for (Team other : teamsOf(team.ownerUid)) {
                other.isDefaultTeam = other == team ? 1 : 0;
            }
        }
        return team.teamId;
    }

    private synchronized Object memberList(BackendServer.Request request) throws BackendServer.ApiError {
        List<Member> members = new ArrayList<>(ownTeam(request).members);
        members.sort(Comparator.comparingLong((Member m) -> -m.joinTime));
        List<Map<String, Object>> records = new ArrayList<>();
        for (Member member : members) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("userUid", member.userUid);
            record.put("nickname", member.nickname);
            record.put("joinTime", JOIN_TIME.format(Instant.ofEpochMilli(member.joinTime).atZone(ZoneId.systemDefault())));
            record.put("latestOfflineTime", member.latestOfflineTime);
            records.add(record);
        }
        return page(records, request);
    }

    /** True when the member was in the team and is now removed. */
    private synchronized Object kickMember(BackendServer.Request request) throws BackendServer.ApiError {
        String memberId = request.required("memberId");
        return ownTeam(request).members.removeIf(m -> m.userUid.equals(memberId));
    }
}
