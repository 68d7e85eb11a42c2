/*
 * Models a quest step whose requirements are stored as a packed int array. The constructor takes
 * the header fields from the first five entries. checkRequirements decodes entries from index 6
 * onward, each a code followed by its operands, and tests message flags, the world's front and
 * back routes, link flags and kill counts. When every requirement holds, or done is already set,
 * it grants the reward, runs the completion script and returns true.
 */
package app.game;

import unnamed.HG;

// One step of a quest, checked against a list of coded requirements.
public final class Task
{
	public int nameText;
	public int questId;
    public int descriptionText;
	private int[]data;
	private int reward;
	// Script run when the task is met, or -1.
	private int scriptId;

	/**
	 * Kill-count baseline for code 12, taken from the second constructor argument; -1 means it is
	 * captured on the first check.
	 */
	public int target;

	public boolean done;

	public Task(int[]source,int second)
	{
		data=source;
		questId=source[0];
		nameText=source[1];
		descriptionText=source[2];
		scriptId=source[3];
		reward=source[4];
		target=second;
		done=false;
	}

	public final boolean checkRequirements()
	{
		boolean complete=true;

		// Each case advances i past its code and operands, so the operand counts in the data must
		// match the codes.
		for(int i=6;i < data.length;)
		{
			switch(data[i])
			{
			// Nothing.
			case(0):
			{
				i++;
				break;
			}
			// A message flag must be set.
			case(1):
			{
				if(HG.messages.hasMessage(data[i + 1]) == false) complete=false;
				i+=2;
				break;
			}
			case(2):
			{
				TimedItem delivery=new TimedItem(data[i + 1],data[i + 2]);

				if(HG.world.frontRoute.contains(delivery) == false) complete=false;
				i+=3;
				break;
			}
			case(3):
			{
				UnitTemplate troop=new UnitTemplate(data[i + 1],data[i + 2]);

				if(HG.world.frontRoute.contains(troop) == false) complete=false;
				i+=3;
				break;
			}
			case(4):
			{
				HealthItem restored=new HealthItem(data[i + 1]);

				if(HG.world.frontRoute.contains(restored) == false) complete=false;
				i+=2;
				break;
			}
			case(5):
			{
				UnitType modified=new UnitType(data[i + 1],data[i + 2]);

				if(HG.world.frontRoute.contains(modified) == false) complete=false;
				i+=3;
				break;
			}
			case(6):
			{
				Structure building=new Structure(data[i + 1],data[i + 2]);

				if(HG.world.frontRoute.contains(building) == false) complete=false;	
				i+=3;
				break;
			}
			case(7):
			{
				if(HG.world.frontRoute.totalValue < data[i + 1]) complete=false;
				i+=2;
				break;
			}
			case(10):
			{
				Piece leader=new Piece(data[i + 1]);

				if(HG.world.backRoute.contains(leader) == false) complete=false;
				i+=2;
				break;
			}
			case(11):
			{
				if(HG.links.isOctalFlagSet(data[i + 1],data[i + 2],1) == false) complete=false;
				i+=3;
				break;
			}
			case(12):
			{
				// Setup the goal part, assuming none yet.
				if(target == -1) target=HG.killCounts.count(data[i + 1]);

				// Example: if the count is 3 at the first check and the operand is 5, target
				// becomes 3 and this passes at 8 kills.
				if(HG.killCounts.count(data[i + 1]) < target + data[i + 2]) complete=false;
				i+=3;
				break;
			}
			case(13):
			{
				complete=false;
				i++;
				break;
			}
			default:
			{
				break;
			}
			}
		}

		// The reward and script are applied on every call that returns true, not only the first.
		if(complete == true || done == true)
		{
			if(reward > 0) HG.world.awardPoints(reward,this);

			// Run the completion script.
			if(scriptId != -1)
			{
				for(int i=0;i < ScriptData.table.length;i++)
				{
					if(ScriptData.table[i][0] == scriptId) new ScriptRunner(ScriptData.table[i],1,HG.world.slots[0].posX,HG.world.slots[0].posY).execute();
				}
			}
		}

		if(complete == false && done == false) return(false);
		else return(true);
	}
}
