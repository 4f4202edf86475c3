/**
 * The record store holds four entries: the unlocked group count, then one long array per game
 * mode.
 */
public final class SaveData {
   /**
    * Reset to 1 whenever no stored data applies.
    */
   int unlockedGroups;
   /**
    * One long array per game mode, each sized by reset from LevelData's group count for that mode.
    */
   long[][] records = new long[3][];
   /**
    * Set once load finds stored data or save writes it, and cleared by reset.
    */
   boolean loaded = false;
   private static SaveData instance;

   private SaveData() {
   }

   public static SaveData getInstance() {
      if(instance == null) {
         instance = new SaveData();
      }

      return instance;
   }

   public final void load() {
      byte[][] data = GameUtils.loadRecords("RRRRRRRms");
      // Resetting first means the defaults stay in place when the store holds nothing.
      this.reset();
      if(data != null) {
         this.loaded = true;
         this.unlockedGroups = GameUtils.bytesToInts(data[0])[0];
         this.records[0] = GameUtils.bytesToLongs(data[1]);
         this.records[1] = GameUtils.bytesToLongs(data[2]);
         long[] storedRecords = GameUtils.bytesToLongs(data[3]);

         int gameMode = 2;
         int newCellCount = LevelData.getInstance().groupCounts[gameMode];
         // when restored, the first stored entry is skipped
         int sourceIndex = 0;
         if(LevelData.getInstance().trimmed) {
            sourceIndex = 1;
         }

         // Mode 2 is rebuilt at the current group count. For example, with five stored values,
         // trimming on and a count of 4, stored[1..4] fill slots 0 to 3.
         this.records[2] = new long[newCellCount];

         int targetIndex = 0;
         while(sourceIndex < storedRecords.length) {
            this.records[2][targetIndex] = storedRecords[sourceIndex];
            ++sourceIndex;
            ++targetIndex;
         }

         // Writes the rebuilt data straight back, so the store matches the resized mode 2 array.
         this.save();
      }

   }

   public final void save() {
      // The entry order must match the order load reads.
      byte[][] data = new byte[4][];
      data[0] = GameUtils.intToBytes(this.unlockedGroups);
      data[1] = GameUtils.longsToBytes(this.records[0]);
      data[2] = GameUtils.longsToBytes(this.records[1]);
      data[3] = GameUtils.longsToBytes(this.records[2]);
      GameUtils.saveRecords("RRRRRRRms", data);
      this.loaded = true;
   }

   public final void delete() {
      this.reset();
      GameUtils.deleteRecordStore("RRRRRRRms");
   }

   /**
    * Uses its own record store holding two entries: the day bytes, then the time bytes.
    */
   public static void saveDayTime(byte[] dayData, byte[] timeData) {
      GameUtils.saveRecords("RRRRRRRmsDayTime", new byte[][]{dayData, timeData});
   }

   private void reset() {
      this.unlockedGroups = 1;
      this.loaded = false;

      for(int i = 0; i < this.records.length; ++i) {
         this.records[i] = new long[LevelData.getInstance().groupCounts[i]];
      }

   }

   /**
    * gameMode must be 0 to 2, and level must be below that mode's group count.
    */
   public final long getRecord(int gameMode, int level) {
      return this.records[gameMode][level];
   }
}
