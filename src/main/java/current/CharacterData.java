/*
 * Holds one party member's saved numbers: identity, level, experience, stats, HP and MP, class,
 * alive flag, skills and titles. StorageHelper.writeData reads the public fields directly, in a
 * fixed order, into one record per party slot. The setters only assign, with no range checks.
 * setSkill is the one member with logic: it grows the skill array so that a saved skill can be put
 * back at any index.
 */
package current;

import java.util.Vector;

public class CharacterData {

    public int id;
    public int level = 1;
    public int exp;
    public int str;
    public int agi;
    public int vit;
    public int intel;
    public int spi;
    public int def;
    public int mdef;
    /**
     * hpMax and hp both start at 100, so a fresh member is at full HP without a further call.
     */
    public int hpMax = 100;
    public int mpMax;
    public int hp = 100;
    public int mp;
    public int atk;
    public int matk;
    public int luck;
    public int speed;
    public int acc;
    public int classId;
    /**
     * Saved as the int 1 when true and 0 when false.
     */
    public boolean alive = true;
    /**
     * Starts empty, so writeData writes a skill count of 0 for a new member.
     */
    public int[] skills = new int[0];
    /**
     * writeData casts each element to String, so only Strings can be saved from here.
     */
    public Vector titles = new Vector();

    // A fresh member at level 1 with full HP.
    public CharacterData(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setStr(int str) {
        this.str = str;
    }

    public void setAgi(int agi) {
        this.agi = agi;
    }

    public void setVit(int vit) {
        this.vit = vit;
    }

    public void setIntel(int intel) {
        this.intel = intel;
    }

    public void setSpi(int spi) {
        this.spi = spi;
    }

    public void setDef(int def) {
        this.def = def;
    }

    public void setMdef(int mdef) {
        this.mdef = mdef;
    }

    public void setHpMax(int hpMax) {
        this.hpMax = hpMax;
    }

    public void setMpMax(int mpMax) {
        this.mpMax = mpMax;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public void setMp(int mp) {
        this.mp = mp;
    }

    public void setAtk(int atk) {
        this.atk = atk;
    }

    public void setMatk(int matk) {
        this.matk = matk;
    }

    public void setLuck(int luck) {
        this.luck = luck;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    // Grows the list when a saved skill lies past its end.
    public void setSkill(int index, int skill) {
        // Only an index at or past the end grows the array. For example, with no skills,
        // setSkill(1, 9) gives {0, 9}; gaps stay 0.
        if (index >= skills.length) {
            int[] grown = new int[index + 1];
            // The copy keeps the skills set so far before the larger array replaces the old one.
            System.arraycopy(skills, 0, grown, 0, skills.length);
            skills = grown;
        }
        skills[index] = skill;
    }

    public void setTitles(Vector titles) {
        this.titles = titles;
    }
}
