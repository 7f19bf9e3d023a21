/*
 * Holds the shell configuration: scalar settings set one at a time, plus maps of properties, ad
 * configs by numeric id, placements by slot and hosts by ConfigKeys. All maps start empty, so
 * reads before any setter give null instead of throwing. findAdConfigById and findPage also catch
 * failures and return null. setFlags is the only method that changes flags, locked, readOnly and
 * pinned, and it sets all four together. Three map setters wrap their argument read-only, while
 * setPages keeps the caller's map as given.
 */
package com.pelderix.ads;

import java.util.Collections;
import java.util.Map;

public class ShellConfig {
   private int slot;
   private String name;
   private int version;
   private int flags;
   private int ttl;
   private int maxSize;
   private int size;
   private boolean dirty;
   private int limit;
   private boolean locked;
   private boolean pinned;
   private boolean readOnly;
   private int generation;
   private int count;
   private int misses;
   private int evictions;
   private int capacity;

   /**
    * Empty defaults let lookups return null before any setter runs.
    */
   private Map<String, String> properties = Collections.emptyMap();
   /**
    * The keys are Integer, so findAdConfigById has to parse its string id before the lookup.
    */
   private Map<Integer,AdConfig> adConfigsById = Collections.emptyMap();
   private Map<String,Placement> pages = Collections.emptyMap();
   private Map<ConfigKeys, String> hosts = Collections.emptyMap();
   
   /**
    * Java uses only the low five bits of a shift count, so bit 32 tests the same bit as bit 0.
    */
   private boolean hasFlag(int bit) {
      return (this.flags & (1 << bit)) != 0;
   }
   
   // derives the mode switches from the low bits of the mask
   public void setFlags(int flags) {
      this.flags = flags;
      // Example: flags 5 (binary 101) sets locked and pinned and leaves readOnly false.
      this.locked = hasFlag(0);
      this.readOnly = hasFlag(1);
      this.pinned = hasFlag(2);
   }
   
   public int getSlot() {
      return slot;
   }

   public void setSlot(int slot) {
      this.slot = slot;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public int getVersion() {
      return version;
   }

   public void setVersion(int version) {
      this.version = version;
   }

   public int getTtl() {
      return ttl;
   }

   public void setTtl(int ttl) {
      this.ttl = ttl;
   }

   public int getMaxSize() {
      return maxSize;
   }

   public void setMaxSize(int maxSize) {
      this.maxSize = maxSize;
   }

   public int getSize() {
      return size;
   }

   public void setSize(int size) {
      this.size = size;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public int getLimit() {
      return limit;
   }

   public void setLimit(int limit) {
      this.limit = limit;
   }

   public int getGeneration() {
      return generation;
   }

   public void setGeneration(int generation) {
      this.generation = generation;
   }

   public void setCount(int count) {
      this.count = count;
   }

   public int getMisses() {
      return misses;
   }

   public void setMisses(int misses) {
      this.misses = misses;
   }

   public int getEvictions() {
      return evictions;
   }

   public void setEvictions(int evictions) {
      this.evictions = evictions;
   }

   public Map<Integer, AdConfig> getAdConfigsById() {
      return adConfigsById;
   }
   
   /**
    * A null id also returns null, so null does not tell a bad id from an absent config.
    */
   public AdConfig findAdConfigById(String id) {
      AdConfig result = null;
      try {
         // parseInt fails on null, blank or non-numeric ids and on numbers outside the int range.
         // For example, "12a" or "9999999999" gives null.
         result = this.adConfigsById.get(Integer.parseInt(id));
      }
      catch(Exception exc) {
         // a malformed id yields null
      }
      return result;
   }

   /**
    * The caller's map is wrapped in a read-only view, so getAdConfigsById callers cannot modify it.
    */
   public void setAdConfigsById(Map<Integer, AdConfig> adConfigsById) {
      // The read-only view still shows later changes the caller makes to its own map. A null
      // argument throws NullPointerException here, unlike setPages.
      this.adConfigsById = Collections.unmodifiableMap(adConfigsById);
   }
   
   public Placement findPage(String slot) {
      Placement result = null;
      try {
         result = this.pages.get(slot);
      }
      catch(Exception exc) {
         // a failed lookup yields null
      }
      return result;
   }

   /**
    * The map is kept as passed. If it is null, findPage returns null because the lookup's
    * exception is caught.
    */
   public void setPages(Map<String, Placement> pages) {
      this.pages = pages;
   }
   
   public String getHost(ConfigKeys key) {
      // Every key returns null until setHosts has run.
      return this.hosts.get(key);
   }

   public void setHosts(Map<ConfigKeys, String> hosts) {
      this.hosts = Collections.unmodifiableMap(hosts);
   }

   public Map<String, String> getProperties() {
      return properties;
   }

   public void setProperties(Map<String, String> properties) {
      // This uses the same read-only wrapping as setAdConfigsById, so null is rejected here too.
      this.properties = Collections.unmodifiableMap(properties);
   }

   public int getCapacity() {
      return capacity;
   }

   public void setCapacity(int capacity) {
      this.capacity = capacity;
   }
}
