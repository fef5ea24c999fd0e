// Stand-in for VK ID SDK's com.vk.id.VKIDUser (not served by any registry here).
package com.vk.id;

public class VKIDUser {
    private final String firstName;
    private final String lastName;

    public VKIDUser(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
