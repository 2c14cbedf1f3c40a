/*
 * Keeps a local kindergarten table for one area in step with the server. getKindergartenListReq
 * must run first: it stores the area code and loads that area's AreaModel into mNativeMode, then
 * sends packet 243. When the reply (event 244) is marked as updated, local kindergartens missing
 * from the new list are deleted, and details (packet 241) are requested for each new or changed
 * one. Each detail reply (event 242) becomes a KindergartenModel with a sort letter and is written
 * to the DAO. The write is flagged when the ID matches the one remembered as the list's last item.
 * Because mNativeMode, areaCode and lastGartenId are shared instance state, replies are
 * interpreted against the area of the most recent list request.
 */
package com.evtenor.event.parse;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.AreaDao;
import com.evtenor.dao.KindergartenDao;
import com.evtenor.dao.model.AreaModel;
import com.evtenor.dao.model.KindergartenModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.PacketEvent;
import com.evtenor.protocol.HfProtocol;
import com.evtenor.socket.Packet;
import com.evtenor.utils.sp.SharedPrefConstant;
import com.evtenor.view.sortlistview.CharacterParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 *事件处理
 */
public class KindgartenListAndInfoParse implements EventUpdateListener,SharedPrefConstant{

    private static KindgartenListAndInfoParse instance;
    private final String TAG = getClass().getSimpleName();
    private AreaDao mAreaDao;
    private KindergartenDao mKinderDao;
    /**
     * Loaded by getKindergartenListReq and read by both reply handlers for the area code and mark.
     * Before any list request it is null. The resulting NullPointerException is caught by the
     * handler's try block, and that reply is dropped.
     */
    private AreaModel mNativeMode;
    private String areaCode;
    /**
     * The ID of the final item in the latest updated list. parseGetKindergartenInfoRes compares
     * against it to choose the boolean passed to updateAndAddKinder.
     */
    private int lastGartenId;
    private int kinderCount;
    /**
     * Supplies the pinyin used by chineseToLetter to derive sort letters.
     */
    private CharacterParser characterParser;


    private KindgartenListAndInfoParse(Context context) {

        mKinderDao=AppBaseDaoFactory.getKindergartenDao(context);
        mAreaDao = AppBaseDaoFactory.getAreaDao(context);

        EventCenter.addEventUpdateListener((short) 244, this);//请求幼儿园列表
        EventCenter.addEventUpdateListener((short) 242, this);//获取幼儿园信息
        characterParser = CharacterParser.getInstance();

    }

    public static KindgartenListAndInfoParse getInstance(Context context) {
        if (instance == null) {
            instance = new KindgartenListAndInfoParse(context);
        }
        return instance;
    }

    private void parseGetKindergartenListRes(Event event) {

        PacketEvent p=(PacketEvent)event;
        HfProtocol.GetKindergartenListRes res;
        try {
            res = HfProtocol.GetKindergartenListRes.parseFrom(p.getPacket().getBody());
            Log.e(TAG,"幼儿园列表是否有更新"+res.getIsupdate()+".."+res.getItemListList().size());
            // When isupdate is false nothing changes: no deletions, no detail requests, and the
            // area mark is not updated.
            if(res.getIsupdate()){

                List<HfProtocol.GetKindergartenListRes.KindergartenItem> kinderList=res.getItemListList();
                // Deletion runs before the update pass and works on the same list. Deleted IDs are
                // never also requested.
                deleteKindgartens(kinderList);//删除幼儿园
                checkAndUpdateKinderDao(res.getListMark(),kinderList);



            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void checkAndUpdateKinderDao(int listMark,List<HfProtocol.GetKindergartenListRes.KindergartenItem> kindergartenItemList){
        for (int i = 0; i < kindergartenItemList.size(); i++) {
            // For a known kindergarten, details are requested only when the stored mark differs
            // from the list item's mark. Example: stored 3 and listed 5 sends a request carrying
            // mark 3, while stored 5 and listed 5 sends nothing.
            if (mKinderDao.isInKinderTable(kindergartenItemList.get(i).getKindergartenId())) {
                KindergartenModel k =mKinderDao.getKindergartenById(kindergartenItemList.get(i).getKindergartenId());
                if (k.getKinderMark()!= kindergartenItemList.get(i).getMark()) {
                    getKindergartenInfo(k);//请求更新幼儿园
                }

            } else {
                // For an unknown kindergarten, the model carries only its ID and area code. Its
                // request therefore sends whatever mark a fresh KindergartenModel holds.
                KindergartenModel kinder = new KindergartenModel();
                kinder.setKindergartenId(kindergartenItemList.get(i).getKindergartenId());
                kinder.setAreaCode(mNativeMode.getAreaCode());
                getKindergartenInfo(kinder);//请求更新幼儿园
            }
            // The last item records lastGartenId and stores listMark on the area. An empty list
            // never reaches this branch, so both keep their previous values.
            if(i==kindergartenItemList.size()-1){
                lastGartenId = kindergartenItemList.get(i).getKindergartenId();
                mNativeMode.setKinderMark(listMark);
                // The area mark is saved as soon as the requests are dispatched, before any detail
                // reply has arrived.
                mAreaDao.updateAreaKinderMark(mNativeMode);//存储 里幼儿园信息最新的 mark
            }
        }
    }

    public List<KindergartenModel> getKinderList(String areaCode){
        List<KindergartenModel> list=mKinderDao.getKinderList(areaCode);
        return list;
    }

    public void getKindergartenInfo(KindergartenModel kinder) {

        HfProtocol.GetKindergartenInfoReq.Builder mReqBuilder = HfProtocol.GetKindergartenInfoReq.newBuilder();
        mReqBuilder.setKindergartenId(kinder.getKindergartenId());
        Log.e(TAG, "请求园的mark"+kinder.getKinderMark());
        // Sends the locally known mark together with the ID.
        mReqBuilder.setMark(kinder.getKinderMark());

        Packet mPacket = new Packet((short) 241);
        mPacket.setBody(mReqBuilder.build().toByteArray());//将对象序列化
        EventCenter.dispatch(new PacketEvent(mPacket));
    }
    public void getKindergartenListReq(final AreaModel areaModel) {
        // Both areaCode and mNativeMode are replaced on every call. Any replies handled afterwards
        // use this area.
        areaCode = areaModel.getAreaCode();
        mNativeMode = mAreaDao.getAreaById(areaModel.getAreaCode());
        HfProtocol.GetKindergartenListReq.Builder mListBuilder = HfProtocol.GetKindergartenListReq.newBuilder();
        // The list mark is always 0 here.
        mListBuilder.setListMark(0);
        mListBuilder.setAreaCode(mNativeMode.getAreaCode());
        final Packet mPacketUserListRequest = new Packet((short) 243);
        mPacketUserListRequest.setBody(mListBuilder.build().toByteArray());
        EventCenter.dispatch(new PacketEvent(mPacketUserListRequest));
    }
    //解析得到幼儿园信息
    public void parseGetKindergartenInfoRes(Event event) {

        PacketEvent p=(PacketEvent)event;
        HfProtocol.GetKindergartenInfoRes res;
        try {
            res=HfProtocol.GetKindergartenInfoRes.parseFrom(p.getPacket().getBody());
            Log.e(TAG,""+res.getIsUpdate()+".."+res.getName()+"园mark"+res.getKinderMark());

            // When isUpdate is false the reply is logged and nothing is stored.
            if(res.getIsUpdate()){//需要更新
                KindergartenModel k=new KindergartenModel();
                Log.e(TAG,k.getName()+k.getPhone());
                // The hasX flags copy protobuf field presence, so the stored model can tell a
                // field that was absent from one that was sent with a default value.
                k.setHasKindergartenId(res.hasKindergartenId());
                k.setHasName(res.hasName());
                k.setHasPhone(res.hasPhone());
                k.setHasAddress(res.hasAddress());
                k.setHasLogoUrl(res.hasLogoUri());
                k.setHasDetails(res.hasDetails());
                k.setHasOthers(res.hasOthers());
                k.setHasMark(res.hasKinderMark());
                k.setHasBannerUri(res.hasBannerUri());
                k.setKindergartenId(res.getKindergartenId());
                k.setName(res.getName());
                // chineseToLetter changes k in place and returns it, so kinderModel and k are the
                // same object.
                KindergartenModel kinderModel = chineseToLetter(k);//汉字转换成拼音，并做排序处理
                kinderModel.setPhone(res.getPhone());
                kinderModel.setAdress(res.getAddress());
                kinderModel.setLogoUri(String.valueOf(res.getLogoUri()));
                kinderModel.setDetails(res.getDetails());
                kinderModel.setOthers(res.getOthers());
                kinderModel.setKindMark(res.getKinderMark());
                kinderModel.setBannerUri(res.getBannerUri());
                // The area code comes from mNativeMode, meaning the most recent list request, not
                // from the reply itself.
                kinderModel.setAreaCode(mNativeMode.getAreaCode());
                // true only for the kindergarten recorded as the last item of the latest list.
                // Every other kindergarten is written with false.
                if (kinderModel.getKindergartenId() == lastGartenId) {
                    mKinderDao.updateAndAddKinder(kinderModel, true);
                } else {
                    mKinderDao.updateAndAddKinder(kinderModel, false);

                }

            }



        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //汉字转换成拼音，并做排序处理
    private KindergartenModel chineseToLetter(KindergartenModel sortModel) {

        // 汉字转换成拼音
        String pinyin = characterParser.getSelling(sortModel.getName());
        // An empty pinyin leaves sortLetters unset. Otherwise the first character is upper-cased:
        // pinyin "beijing" gives "B", and a first character such as "1" gives "#".
        if(!TextUtils.isEmpty(pinyin)){
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
        }
        return sortModel;

    }

    //删除幼儿园
    private void deleteKindgartens(List<HfProtocol.GetKindergartenListRes.KindergartenItem> list) {
        // Computes the set difference between local IDs for areaCode and IDs in the new list.
        // Example: local {1,2,3} and new {2,3,4} deletes only 1. Kindergarten 4 is handled later
        // by checkAndUpdateKinderDao.
        Set<Integer> newKindergartenList = new HashSet<Integer>();
        Set<Integer> oldKindergartenList = new HashSet<Integer>();
        for (HfProtocol.GetKindergartenListRes.KindergartenItem kinder : list) {
            newKindergartenList.add(kinder.getKindergartenId());
        }
        for (KindergartenModel k : mKinderDao.getKinderList(areaCode)) {
            oldKindergartenList.add(k.getKindergartenId());
        }
        oldKindergartenList.removeAll(newKindergartenList);
        //oldKindergartenList 值为本地需要删除的幼儿园id

        for (Integer id : oldKindergartenList) {
            mKinderDao.deleteKindergartenById(id);
            // One event 6 is dispatched per deleted ID, each carrying the area code, so several
            // deletions produce several events.
            Event exitEven = new Event((short) 6);
            exitEven.setObject(areaCode);
            EventCenter.dispatch(exitEven);
        }

    }

    @Override
    public void update(Event event) {
        // 244 goes to the list handler and 242 to the detail handler. Other IDs are ignored.
        switch (event.getId()) {
            case 244:
                parseGetKindergartenListRes(event);
                break;
            case 242:
                parseGetKindergartenInfoRes(event);//解析都幼儿园信息
                break;
            default:
                break;

        }

    }
}
