/*
 * Participant record with plain getters and setters. Its identity is the id alone, so list
 * contains, list remove and hash sets treat two members with one id as the same.
 */
package com.valbevel.imsdk.netty.model.call;

import java.util.Objects;

/**
 * One participant of a call. Two are the same participant when their ids are.
 */
public class CallMemberDTO {
    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Name and avatar are ignored, so {id "7", name "A"} equals {id "7", name "B"}; two null ids
     * are also equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CallMemberDTO && Objects.equals(id, ((CallMemberDTO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
