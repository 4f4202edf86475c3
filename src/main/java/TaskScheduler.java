/*
 * Steps through a table of scripted tasks. runCurrent takes the task named by the first queued
 * task's nextIndex, or task 0 when the queue is empty. It executes that task and every linked
 * task, then queues them all. A nextIndex of Integer.MAX_VALUE sends the host to state 17 instead.
 * isChainDone reports whether the queued work has finished, following each linked task's chain of
 * next tasks. tasks, queue and labels are not created in this class.
 */
import java.util.Vector;

public final class TaskScheduler {
   /**
    * Addressed by nextIndex and links, where Integer.MAX_VALUE means "no task".
    */
   Task[] tasks;
   Vector queue;
   private GameHost host;
   String[] labels;
   int[][][] routes;
   private int currentIndex;

   public TaskScheduler(GameHost host) {
      this.host = host;
   }

   public final void runCurrent() {
      int taskIndex = 0;
      if(this.queue.size() != 0) {
         Task first = (Task)this.queue.elementAt(0);
         taskIndex = first.nextIndex;
         if(taskIndex == Integer.MAX_VALUE) {
            host.changeState((short)17);
            return;
         }
      }

      this.currentIndex = taskIndex;
      // The old queue is dropped before the new group is executed, so only the current group is
      // ever checked.
      this.queue.removeAllElements();
      this.tasks[this.currentIndex].execute();
      this.queue.addElement(this.tasks[this.currentIndex]);
      int[] links = this.tasks[this.currentIndex].links;

      // Entries equal to Integer.MAX_VALUE are skipped, so a links array can hold empty slots.
      for(int i = 0; i < links.length; ++i) {
         if(links[i] != Integer.MAX_VALUE) {
            this.tasks[links[i]].execute();
            this.queue.addElement(this.tasks[links[i]]);
         }
      }

   }

   /**
    * The queue must not be empty. Only the first task's own flag counts; each later entry is
    * followed along nextIndex until a task is not done or the chain ends.
    */
   boolean isChainDone() {
      Task task = (Task)this.queue.elementAt(0);
      if(!task.done) {
         return false;
      } else {
         boolean done = true;

         for(int i = 1; i < this.queue.size(); ++i) {
            task = (Task)this.queue.elementAt(i);

            // follow the chain of next tasks while all of them are done
            while(true) {
               done = done && task.done;
               int next = task.nextIndex;
               if(!done || next == Integer.MAX_VALUE) {
                  if(!done) {
                     return done;
                  }
                  break;
               }

               task = this.tasks[next];
            }
         }

         return done;
      }
   }

   final class Task {
      int type;
      int[] args;
      boolean done;
      int nextIndex;
      int[] links;
      int value;
      int delay;
      int elapsed;
      final TaskScheduler owner = TaskScheduler.this;

      public Task(int type) {
         this.type = type;
      }

      public final void execute() {
         // Clearing done puts the task back to unfinished each time it runs.
         this.done = false;
         switch(this.type) {
         case 0:
            // Type 0 sets a fixed delay of 230 and stores the pixel width of the label chosen by
            // args[0].
            this.delay = 230;
            this.value = GameUtils.stringWidth(TaskScheduler.this.labels[this.args[0]]);
            break;
         case 1:
            break;
         case 2:
            this.delay = 0;
            this.elapsed = 0;
            break;
         case 3:
            this.delay = 0;
            this.elapsed = 0;
            break;
         case 4:
            this.elapsed = 0;
            break;
         case 5:
            this.elapsed = 0;
            break;
         case 6:
            // Loads level args[0], then puts the board and puzzle into state 1.
            GameScreen.instance.loadLevel(-1, this.args[0]);
            GameScreen.instance.board.setState(1);
            GameScreen.instance.puzzle.setState((short)1);
         }

      }
   }
}
