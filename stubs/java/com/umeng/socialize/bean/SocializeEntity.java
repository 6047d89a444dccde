// Stand-in for the outside Umeng share library, written for this project: the entity handed to listeners (the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
