/*
 * Has no request path, only nested result types: Result holds levels, each a minimum score and its
 * alias.
 */
package com.valbevel.base.http.api;

import java.util.List;

/** A group's activity levels; only its result beans are used (message role labels). */
public final class GroupActiveConfigurationApi {
    public static class Result {
        /** From the highest minScore down. */
        private List<LevelsDTO> levels;

        public List<LevelsDTO> getLevels() {
            return levels;
        }

        public static class LevelsDTO {
            /**
             * A long, so scores past the int range still compare correctly.
             */
            private long minScore;
            private String alias;

            public long getMinScore() {
                return minScore;
            }

            public String getAlias() {
                return alias;
            }
        }
    }
}
